/*
 * Chooses what the spellchecker reads in locale files: only string-literal tokens of the locale
 * language are split as plain text, and every other element gets the empty tokenizer, so it is not
 * checked.
 */
package com.jetbrains.localization.spellchecker;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.spellchecker.inspections.PlainTextSplitter;
import com.intellij.spellchecker.tokenizer.SpellcheckingStrategy;
import com.intellij.spellchecker.tokenizer.TokenConsumer;
import com.intellij.spellchecker.tokenizer.Tokenizer;
import com.jetbrains.localization.LocaleLanguage;
import com.jetbrains.localization.LocaleTokenTypes;

import org.jetbrains.annotations.NotNull;

public class LocaleSpellcheckerStrategy extends SpellcheckingStrategy {

  private static final Tokenizer<PsiElement> LOCALE_ELEMENT_TOKENIZER = new Tokenizer<PsiElement>() {
    @Override
    public void tokenize(@NotNull PsiElement psiElement, TokenConsumer tokenConsumer) {
      tokenConsumer.consumeToken(psiElement, PlainTextSplitter.getInstance());
    }
  };

  @NotNull
  @Override
  public Tokenizer getTokenizer(PsiElement element) {
    final IElementType elementType = element.getNode().getElementType();

    // Both the language and the token type must match, so a string-literal type from another
    // language still falls through to EMPTY_TOKENIZER.
    if (element.getLanguage() == LocaleLanguage.INSTANCE && elementType == LocaleTokenTypes.STRING_LITERAL) {
      return LOCALE_ELEMENT_TOKENIZER;
    }

    return EMPTY_TOKENIZER;
  }
}
