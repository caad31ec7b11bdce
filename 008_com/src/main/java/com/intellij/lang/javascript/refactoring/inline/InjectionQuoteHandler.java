package com.intellij.lang.javascript.refactoring.inline;

import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Where the call being inlined is JavaScript injected into a quoted string (an HTML attribute), the inlined body's string
 * literals must not use the host's quote: they are switched to the other quote.
 */
class InjectionQuoteHandler {
  private final char myHostQuote;

  InjectionQuoteHandler(@NotNull JSExpression callExpression) {
    PsiLanguageInjectionHost host = InjectedLanguageManager.getInstance(callExpression.getProject()).getInjectionHost(callExpression);
    String hostText = host != null ? host.getText() : "";
    myHostQuote = hostText.length() > 1 && (hostText.charAt(0) == '"' || hostText.charAt(0) == '\'') ? hostText.charAt(0) : 0;
  }

  /** Switches the quotes of the function's string literals that use the host's quote, in the document of its text at offset. */
  void fixQuotes(@NotNull PsiElement function, int offset, @NotNull Document document) {
    if (myHostQuote == 0) return;
    char otherQuote = myHostQuote == '"' ? '\'' : '"';
    int shift = 0;
    for (JSLiteralExpression literal : PsiTreeUtil.findChildrenOfType(function, JSLiteralExpression.class)) {
      String text = literal.getText();
      if (!literal.isStringLiteral() || text.length() < 2 || text.charAt(0) != myHostQuote) continue;
      int start = literal.getTextRange().getStartOffset() + offset + shift;
      int end = literal.getTextRange().getEndOffset() + offset + shift;
      String replacement = otherQuote + escapeQuote(text.substring(1, text.length() - 1), otherQuote) + otherQuote;
      document.replaceString(start, end, replacement);
      shift += replacement.length() - (end - start);
    }
  }

  private static String escapeQuote(String body, char quote) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < body.length(); i++) {
      char c = body.charAt(i);
      if (c == '\\' && i + 1 < body.length()) {
        sb.append(c).append(body.charAt(++i));
        continue;
      }
      if (c == quote) sb.append('\\');
      sb.append(c);
    }
    return sb.toString();
  }
}
