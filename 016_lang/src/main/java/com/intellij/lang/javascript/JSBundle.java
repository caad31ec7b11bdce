package com.intellij.lang.javascript;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * Messages of the JavaScript language, from messages/JavaScriptBundle.properties.
 */
public final class JSBundle {
  public static final String BUNDLE = "messages.JavaScriptBundle";

  private JSBundle() {
  }

  @NotNull
  public static String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    // An unknown key makes ResourceBundle throw MissingResourceException.
    String pattern = ResourceBundle.getBundle(BUNDLE).getString(key);
    // Without params the pattern is returned raw, skipping MessageFormat's quote and brace
    // processing.
    return params.length == 0 ? pattern : MessageFormat.format(pattern, params);
  }
}
