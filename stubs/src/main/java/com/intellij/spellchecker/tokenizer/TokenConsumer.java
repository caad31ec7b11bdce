// Stand-in for the host's spellchecker plug-in: takes the texts a tokenizer hands over, with the splitter that finds their words.
package com.intellij.spellchecker.tokenizer;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.spellchecker.inspections.Splitter;

public abstract class TokenConsumer {
  /** The element's whole text. */
  public void consumeToken(PsiElement element, Splitter splitter) {
    String text = element.getText();
    consumeToken(element, text, false, 0, new TextRange(0, text.length()), splitter);
  }

  /** The text (found at offset within the element) whose range is to be checked. */
  public abstract void consumeToken(PsiElement element, String text, boolean useRename, int offset, TextRange rangeToCheck, Splitter splitter);
}
