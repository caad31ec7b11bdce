// Stand-in for the host IDE's JSON plug-in: the JSON language.
package com.intellij.json;

import com.intellij.lang.Language;

public class JsonLanguage extends Language {
  public static final JsonLanguage INSTANCE = new JsonLanguage();

  private JsonLanguage() { super("JSON", "application/json"); }
}
