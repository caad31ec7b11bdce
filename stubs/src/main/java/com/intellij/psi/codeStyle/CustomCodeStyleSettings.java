// Stand-in for the host IDE's platform: a language's own code style options, kept in the code style settings.
package com.intellij.psi.codeStyle;

public abstract class CustomCodeStyleSettings {
  private final String myTagName;
  private final CodeStyleSettings myContainer;

  protected CustomCodeStyleSettings(String tagName, CodeStyleSettings container) {
    myTagName = tagName;
    myContainer = container;
  }

  public String getTagName() { return myTagName; }
  public CodeStyleSettings getContainer() { return myContainer; }
}
