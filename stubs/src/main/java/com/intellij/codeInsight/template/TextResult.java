// Stand-in for the host IDE's platform: a live template variable's value that is plain text.
package com.intellij.codeInsight.template;

public class TextResult implements Result {
  private final String myText;

  public TextResult(String text) {
    myText = text;
  }

  public String getText() {
    return myText;
  }

  @Override
  public String toString() {
    return myText;
  }
}
