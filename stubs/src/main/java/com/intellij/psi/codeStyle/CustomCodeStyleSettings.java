// Stand-in for the host IDE's platform: a language's own code style options, kept in the code style settings.
package com.intellij.psi.codeStyle;

public abstract class CustomCodeStyleSettings {
  protected CustomCodeStyleSettings() { }

  protected CustomCodeStyleSettings(String tagName, CodeStyleSettings container) { }
}
