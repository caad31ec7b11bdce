// Stand-in for the host IDE's platform: a named code style of a language that sets options of the settings.
package com.intellij.psi.codeStyle;

import com.intellij.lang.Language;

public abstract class PredefinedCodeStyle {
  private final String myName;
  private final Language myLanguage;

  public PredefinedCodeStyle(String name, Language language) {
    myName = name;
    myLanguage = language;
  }

  public String getName() { return myName; }

  public Language getLanguage() { return myLanguage; }

  public abstract void apply(CodeStyleSettings settings);
}
