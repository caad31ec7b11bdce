package com.jetbrains.plugins.webDeployment;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NotNull;

/**
 * The messages of web deployment (messages/WDBundle.properties), filled with their parameters.
 */
public final class WDBundle {
  private static final String BUNDLE = "messages.WDBundle";

  private WDBundle() {
  }

  @NotNull
  public static String message(@NotNull String key, Object... params) {
    String pattern = ResourceBundle.getBundle(BUNDLE).getString(key);
    // Without parameters the pattern is returned as is, so its quotes and braces are not read as
    // MessageFormat syntax.
    return params.length == 0 ? pattern : MessageFormat.format(pattern, params);
  }
}
