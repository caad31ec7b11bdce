package com.intellij.sql;

import com.intellij.CommonBundle;

import java.util.ResourceBundle;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * The SQL language's messages (messages/SqlBundle.properties).
 */
public final class SqlMessages {
  @NonNls private static final String BUNDLE = "messages.SqlBundle";

  private SqlMessages() {
  }

  @NotNull
  public static String message(@NotNull String key, Object @NotNull ... params) {
    // The bundle is looked up on each call; params fill the {0}, {1} placeholders of the message.
    return CommonBundle.message(ResourceBundle.getBundle(BUNDLE), key, params);
  }
}
