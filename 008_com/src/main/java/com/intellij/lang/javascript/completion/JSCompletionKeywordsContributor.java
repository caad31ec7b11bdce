/*
 * Provides JavaScript keyword completion hooks: extra keywords go into a KeywordCompletionConsumer
 * with a priority and a boolean flag, and a keyword's text can be mapped to an insert handler.
 */
package com.intellij.lang.javascript.completion;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSCompletionKeywordsContributor {
  /**
   * Ignores both arguments and always returns true.
   */
  public boolean process(KeywordCompletionConsumer consumer, final PsiElement context) {
    return true;
  }

  public void appendSpecificKeywords(@NotNull final KeywordCompletionConsumer consumer) {
    // Only "let" is added here, with the flag set to true, unlike the "undefined" entry further
    // down.
    consumer.consume(JSLookupPriority.NON_CONTEXT_KEYWORDS_PRIORITY, true, "let");
  }

  /**
   * Keywords in expression context which are just variables in fact
   */
  public void appendExpressionContextKeywords(@NotNull final KeywordCompletionConsumer consumer) {
    consumer.consume(JSLookupPriority.NON_CONTEXT_KEYWORDS_PRIORITY, false, "undefined");
  }

  @Nullable
  public InsertHandler<LookupElement> createInsertHandlerForKeyword(String text) {
    // Matching is on the exact keyword text, so a null text throws NullPointerException. For
    // example, "switch" gets the handler for parentheses plus a block, while "else" falls through
    // to null.
    switch (text) {
      case "while":
      case "for":
      case "if":
        return JSKeywordInsertHandlers.STATEMENT_WITH_PARENS_INSERT_HANDLER;

      case "switch":
      case "with":
        return JSKeywordInsertHandlers.STATEMENT_WITH_PARENS_AND_BLOCK_INSERT_HANDLER;

      case "do":
      case "try":
      case "finally":
        return JSKeywordInsertHandlers.STATEMENT_WITH_BLOCK_INSERT_HANDLER;

      case "catch":
        return JSKeywordInsertHandlers.CATCH_BLOCK_INSERT_HANDLER;

      case "return":
        return JSKeywordInsertHandlers.RETURN_INSERT_HANDLER;
      case "function":
        return JSKeywordInsertHandlers.FUNCTION_KEYWORD_INSERT_HANDLER;
    }
    return null;
  }
}
