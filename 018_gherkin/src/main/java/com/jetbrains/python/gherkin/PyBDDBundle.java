/*
 * Supplies localized messages from a resource bundle whose name is this class's canonical name,
 * formatting them through CommonBundle. Both lookup methods share one lazily loaded bundle that is
 * held by a soft reference.
 */
package com.jetbrains.python.gherkin;

import com.intellij.CommonBundle;
import com.intellij.reference.SoftReference;

import java.lang.ref.Reference;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public final class PyBDDBundle {
  private static Reference<ResourceBundle> ourBundle;
  private static final String BUNDLE = PyBDDBundle.class.getCanonicalName();

  private PyBDDBundle() {
  }

  public static String message(@NotNull @PropertyKey(resourceBundle = "com.jetbrains.python.gherkin.PyBDDBundle") String key, @NotNull Object... params) {
    return CommonBundle.message(getBundle(), key, params);
  }

  @SuppressWarnings("UnusedDeclaration")
  public static String messageOrDefault(String key, String defaultValue, Object... params) {
    return CommonBundle.messageOrDefault(getBundle(), key, defaultValue, params);
  }

  private static ResourceBundle getBundle() {
    ResourceBundle bundle = null;
    if (ourBundle != null)
      bundle = ourBundle.get();
    // Reached on first use or after the garbage collector has cleared the soft reference; the
    // bundle is then reloaded and cached again.
    if (bundle == null) {
      bundle = ResourceBundle.getBundle(BUNDLE);
      ourBundle = new SoftReference<>(bundle);
    }
    return bundle;
  }
}
