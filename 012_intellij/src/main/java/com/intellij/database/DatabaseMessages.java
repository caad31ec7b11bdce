package com.intellij.database;

import com.intellij.CommonBundle;

import java.util.ResourceBundle;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * The database tools' messages (messages/DatabaseBundle.properties).
 */
public final class DatabaseMessages {
  @NonNls private static final String BUNDLE = "messages.DatabaseBundle";

  private DatabaseMessages() {
  }

  @NotNull
  public static String message(@NotNull String key, Object @NotNull ... params) {
    // The bundle is looked up on every call, with the default locale; ResourceBundle caches what
    // it has loaded.
    return CommonBundle.message(ResourceBundle.getBundle(BUNDLE), key, params);
  }
}
