// Stand-in for the host IDE's platform: completion through the references at the caret.
package com.intellij.codeInsight.completion;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.util.PairConsumer;

public class LegacyCompletionContributor extends CompletionContributor {
  /**
   * Gives the consumer each reference of the elements around the caret whose range holds it, with a result set whose
   * prefix is the reference's text before the caret.
   *
   * @return whether some reference was found
   */
  public static boolean processReferences(CompletionParameters parameters, CompletionResultSet result,
                                          PairConsumer<? super PsiReference, ? super CompletionResultSet> consumer) {
    int offset = parameters.getOffset();
    PsiElement position = parameters.getPosition();
    boolean found = false;
    for (PsiElement e = position; e != null && !(e instanceof com.intellij.psi.PsiFile); e = e.getParent()) {
      int start = e.getTextRange().getStartOffset();
      for (PsiReference reference : e.getReferences()) {
        TextRange range = reference.getRangeInElement().shiftRight(start);
        if (range.getStartOffset() > offset || range.getEndOffset() < offset) continue;
        String prefix = e.getText().substring(range.getStartOffset() - start, offset - start);
        consumer.consume(reference, result.withPrefixMatcher(prefix));
        found = true;
      }
    }
    return found;
  }
}
