package org.jetbrains.plugins.sass;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * Messages of the Sass and SCSS support, from messages/SASSBundle.properties.
 */
public final class SASSBundle {
  private static final String BUNDLE = "messages.SASSBundle";

  private SASSBundle() {
  }

  @NotNull
  public static String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    // An unknown key throws MissingResourceException.
    String pattern = ResourceBundle.getBundle(BUNDLE).getString(key);
    // Without parameters the pattern is returned as is, so a quote or brace in it is not read as
    // MessageFormat syntax.
    return params.length == 0 ? pattern : MessageFormat.format(pattern, params);
  }
}
