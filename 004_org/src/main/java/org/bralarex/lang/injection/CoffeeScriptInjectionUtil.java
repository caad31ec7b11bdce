package org.bralarex.lang.injection;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.injection.MultiHostRegistrar;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLanguageInjectionHost;

import java.util.regex.Pattern;

import org.bralarex.lang.lexer.CoffeeScriptTokenTypes;

/** What the SQL injector asks of a heredoc literal: whether its text is SQL, and the injection of its text (between the quotes). */
final class CoffeeScriptInjectionUtil {
  /**
   * Leading whitespace, then one keyword as a whole word, in any case. DOTALL lets ".*" take the
   * rest across lines: "\n  SELECT a" matches, "selection" does not.
   */
  private static final Pattern SQL_START =
    Pattern.compile("\\s*(select|insert|update|delete|create|alter|drop|with)\\b.*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

  private CoffeeScriptInjectionUtil() {
  }

  /** True when the heredoc's text begins with an SQL statement's keyword. */
  static boolean willInjectSql(PsiElement host) {
    // matches() needs the whole text to fit, which the trailing ".*" allows.
    return SQL_START.matcher(textRange(host).substring(host.getText())).matches();
  }

  static void injectInDocString(MultiHostRegistrar registrar, PsiElement host, Language language) {
    // The host must be a PsiLanguageInjectionHost, or the cast throws.
    registrar.startInjecting(language).addPlace(null, null, (PsiLanguageInjectionHost)host, textRange(host)).doneInjecting();
  }

  /** The heredoc's text inside the literal: after its opening quotes, before its closing ones. */
  private static TextRange textRange(PsiElement host) {
    ASTNode node = host.getNode();
    ASTNode start = node.findChildByType(CoffeeScriptTokenTypes.HEREDOC_START);
    ASTNode end = node.findChildByType(CoffeeScriptTokenTypes.HEREDOC_END);
    // Without an opening token the range starts at 0; without a closing one it runs to the node's
    // end.
    int from = start == null ? 0 : start.getTextLength();
    int to = end == null ? node.getTextLength() : end.getStartOffset() - node.getStartOffset();
    // Math.max keeps the range from being reversed. Example: for a 7-character literal with
    // 3-character quotes at both ends, from is 3 and to is 4.
    return new TextRange(from, Math.max(from, to));
  }
}
