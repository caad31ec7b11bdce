// Stand-in for the host IDE's platform: one piece of highlighting a highlight visitor makes: its range, its look (a key) and a text.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.util.TextRange;

public class HighlightInfo {
  public final int startOffset;
  public final int endOffset;
  public final TextAttributesKey forcedTextAttributesKey;
  private final String myDescription;

  public HighlightInfo(TextRange range, TextAttributesKey key, String description) {
    startOffset = range.getStartOffset();
    endOffset = range.getEndOffset();
    forcedTextAttributesKey = key;
    myDescription = description;
  }

  public String getDescription() { return myDescription; }

  @Override
  public String toString() {
    return "(" + startOffset + "," + endOffset + ")" + (forcedTextAttributesKey != null ? " " + forcedTextAttributesKey : "") +
           (myDescription != null ? " " + myDescription : "");
  }
}
