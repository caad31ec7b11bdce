// Stand-in for the host IDE's platform: one mark an annotator makes: range, severity, message and the look of the text.
package com.intellij.lang.annotation;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.util.TextRange;

public final class Annotation {
  private final TextRange myRange;
  private final HighlightSeverity mySeverity;
  private final String myMessage;
  private String myTooltip;
  private TextAttributesKey myTextAttributes;
  private boolean myAfterEndOfLine;

  public Annotation(int startOffset, int endOffset, HighlightSeverity severity, String message, String tooltip) {
    myRange = new TextRange(startOffset, endOffset);
    mySeverity = severity;
    myMessage = message;
    myTooltip = tooltip;
  }

  public int getStartOffset() { return myRange.getStartOffset(); }
  public int getEndOffset() { return myRange.getEndOffset(); }
  public TextRange getTextRange() { return myRange; }
  public HighlightSeverity getSeverity() { return mySeverity; }
  public String getMessage() { return myMessage; }
  public String getTooltip() { return myTooltip; }
  public void setTooltip(String tooltip) { myTooltip = tooltip; }
  public TextAttributesKey getTextAttributes() { return myTextAttributes; }
  public void setTextAttributes(TextAttributesKey key) { myTextAttributes = key; }
  public boolean isAfterEndOfLine() { return myAfterEndOfLine; }
  public void setAfterEndOfLine(boolean afterEndOfLine) { myAfterEndOfLine = afterEndOfLine; }

  @Override
  public String toString() {
    return mySeverity + " " + myRange + (myMessage != null ? " '" + myMessage + "'" : "") + (myTextAttributes != null ? " " + myTextAttributes : "");
  }
}
