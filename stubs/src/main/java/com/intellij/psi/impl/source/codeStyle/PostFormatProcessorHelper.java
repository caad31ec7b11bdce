// Stand-in for the host IDE's platform: keeps the range a post-format processor works on, grown as its changes lengthen the text.
package com.intellij.psi.impl.source.codeStyle;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.codeStyle.CodeStyleSettings;

public class PostFormatProcessorHelper {
  private TextRange myResultTextRange;
  private int myDelta;

  /**
   * The settings are ignored in this stub; the IDE's helper keeps them for its processors.
   */
  public PostFormatProcessorHelper(CodeStyleSettings settings) { }

  public void setResultTextRange(TextRange range) { myResultTextRange = range; }

  public TextRange getResultTextRange() { return myResultTextRange; }

  /** The end of the range moves by the change of a changed element's length (as do the offsets mapped after it). */
  public void updateResultRange(int oldTextLength, int newTextLength) {
    myDelta += newTextLength - oldTextLength;
    if (myResultTextRange == null) return;
    myResultTextRange = new TextRange(myResultTextRange.getStartOffset(), myResultTextRange.getEndOffset() + newTextLength - oldTextLength);
  }

  /** An offset of the text before the changes made so far, moved by them (the changes come in the order of the text). */
  public int mapOffset(int sourceOffset) { return sourceOffset + myDelta; }

  public boolean isElementPartlyInRange(PsiElement element) {
    if (myResultTextRange == null) return true;
    TextRange range = element.getTextRange();
    return range.getEndOffset() >= myResultTextRange.getStartOffset() && range.getStartOffset() <= myResultTextRange.getEndOffset();
  }

  public boolean isElementFullyInRange(PsiElement element) {
    return myResultTextRange == null || myResultTextRange.contains(element.getTextRange());
  }

  /** Whether the element's text spans more than one line. */
  public static boolean isMultiline(PsiElement element) {
    return element != null && element.getText().indexOf('\n') >= 0;
  }
}
