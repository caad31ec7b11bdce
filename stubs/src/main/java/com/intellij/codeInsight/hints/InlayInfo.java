// Stand-in for the host IDE's platform: a hint shown inline in the editor: its text, before the offset.
package com.intellij.codeInsight.hints;

public class InlayInfo {
  private final String myText;
  private final int myOffset;

  public InlayInfo(String text, int offset) {
    myText = text;
    myOffset = offset;
  }

  public String getText() { return myText; }

  public int getOffset() { return myOffset; }
}
