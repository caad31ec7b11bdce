// Stand-in for the host's spellchecker plug-in: what a language registers (spellchecker.support, language=...) to say which text of
// an element is checked: the tokenizer it returns for the element.
package com.intellij.spellchecker.tokenizer;

import com.intellij.psi.PsiElement;

public class SpellcheckingStrategy {
  /** Checks nothing. */
  public static final Tokenizer EMPTY_TOKENIZER = new Tokenizer<PsiElement>() {
    @Override
    public void tokenize(PsiElement element, TokenConsumer consumer) { }
  };

  /**
   * Returns a tokenizer that checks nothing for every element, unlike the plug-in, whose default
   * checks comments and plain text.
   */
  public Tokenizer getTokenizer(PsiElement element) { return EMPTY_TOKENIZER; }
}
