// Stand-in for the host IDE's platform: formats messages of resource bundles ({0} ... filled with the parameters).
package com.intellij;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class CommonBundle {
  protected CommonBundle() { }

  public static String message(ResourceBundle bundle, String key, Object... params) {
    String value = bundle.getString(key);
    return params.length == 0 ? value : MessageFormat.format(value, params);
  }

  public static String messageOrDefault(ResourceBundle bundle, String key, String defaultValue, Object... params) {
    if (bundle == null) return defaultValue;
    try {
      return message(bundle, key, params);
    }
    catch (MissingResourceException e) {
      return defaultValue == null ? null : params.length == 0 ? defaultValue : MessageFormat.format(defaultValue, params);
    }
  }

  public static String getCancelButtonText() { return "Cancel"; }

  public static String getYesButtonText() { return "Yes"; }

  public static String getNoButtonText() { return "No"; }

  public static String getYesForAllButtonText() { return "Yes for All"; }

  public static String getErrorTitle() { return "Error"; }
}
