package org.bralarex;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * Messages of the CoffeeScript support, from messages/CoffeeScriptBundle.properties.
 */
public final class CsBundle {
  public static final String BUNDLE = "messages.CoffeeScriptBundle";

  private CsBundle() {
  }

  @NotNull
  public static String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    // An unknown key makes ResourceBundle throw MissingResourceException rather than return a
    // placeholder.
    String pattern = ResourceBundle.getBundle(BUNDLE).getString(key);
    // Without parameters the pattern is returned untouched, so quotes and braces in it are not
    // read as MessageFormat syntax.
    return params.length == 0 ? pattern : MessageFormat.format(pattern, params);
  }
}
