// Stand-in for the host IDE's platform: one mark an annotator makes: range, severity, message and the look of the text.
package com.intellij.lang.annotation;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.util.TextRange;

public final class Annotation {
  private final TextRange myRange;
  private final HighlightSeverity mySeverity;
  private final String myMessage;
  private TextAttributesKey myTextAttributes;
  private com.intellij.openapi.editor.markup.TextAttributes myEnforcedTextAttributes;
  private boolean myNeedsUpdateOnTyping = true;
  private String myTooltip;
  private final java.util.List<com.intellij.codeInsight.intention.IntentionAction> myQuickFixes = new java.util.ArrayList<>();

  public Annotation(int startOffset, int endOffset, HighlightSeverity severity, String message) {
    myRange = new TextRange(startOffset, endOffset);
    mySeverity = severity;
    myMessage = message;
  }

  public TextRange getTextRange() { return myRange; }
  public int getStartOffset() { return myRange.getStartOffset(); }
  public int getEndOffset() { return myRange.getEndOffset(); }
  public String getMessage() { return myMessage; }
  public void setTextAttributes(TextAttributesKey key) { myTextAttributes = key; }
  /** The look the text gets whatever the colour scheme says. */
  public void setEnforcedTextAttributes(com.intellij.openapi.editor.markup.TextAttributes attributes) { myEnforcedTextAttributes = attributes; }
  /** Whether the mark goes away as soon as the user types in its range. */
  public void setNeedsUpdateOnTyping(boolean needsUpdateOnTyping) { myNeedsUpdateOnTyping = needsUpdateOnTyping; }
  /** The text shown when the mouse is over the mark (HTML), where it differs from the message. */
  public void setTooltip(String tooltip) { myTooltip = tooltip; }
  public TextAttributesKey getTextAttributes() { return myTextAttributes; }
  /** Offers the fix for the mark (Alt+Enter on it). */
  public void registerFix(com.intellij.codeInsight.intention.IntentionAction fix) { myQuickFixes.add(fix); }
  public java.util.List<com.intellij.codeInsight.intention.IntentionAction> getQuickFixes() { return myQuickFixes; }

  @Override
  public String toString() {
    return mySeverity + " " + myRange + (myMessage != null ? " '" + myMessage + "'" : "") + (myTextAttributes != null ? " " + myTextAttributes : "");
  }
}
