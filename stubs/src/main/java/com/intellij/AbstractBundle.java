// Stand-in for the host IDE's platform: a message bundle read from the .properties file its path names.
package com.intellij;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public abstract class AbstractBundle {
  private final String myPathToBundle;

  protected AbstractBundle(String pathToBundle) { myPathToBundle = pathToBundle; }

  /** The key's message with the parameters put in ({0}, {1}, ...). */
  public String getMessage(String key, Object... params) {
    ResourceBundle bundle = ResourceBundle.getBundle(myPathToBundle, Locale.ROOT, getClass().getClassLoader());
    String text = bundle.getString(key);
    return params.length == 0 ? text : MessageFormat.format(text, params);
  }
}
