/*
 * Highlights CoffeeScript operator tokens and the FROM keyword as keywords, but only when the
 * token's text starts with a letter, so symbolic spellings keep their operator colour. Each visit
 * method highlights the matching direct child first and then delegates to the base visitor, which
 * does its own keyword work.
 */
package org.bralarex.highlighter;

import com.intellij.lang.ASTNode;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSForStatement;
import com.intellij.lang.javascript.psi.JSPrefixExpression;
import com.intellij.lang.javascript.validation.JSKeywordHighlighterVisitor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.TokenSet;

import org.bralarex.lang.lexer.CoffeeScriptTokenTypes;
import org.jetbrains.annotations.NotNull;

public class CoffeeScriptKeywordHighlighterVisitor extends JSKeywordHighlighterVisitor {
  /**
   * Logical, strict equality and logical-assignment tokens that may be written as words; checked
   * in binary and prefix expressions.
   */
  private final TokenSet OPERATOR_KEYWORDS = TokenSet.create(
    JSTokenTypes.ANDAND,
    JSTokenTypes.OROR,
    JSTokenTypes.EXCL,
    CoffeeScriptTokenTypes.EQ_EQ_EQ,
    CoffeeScriptTokenTypes.NOT_EQ_EQ,
    JSTokenTypes.OR_OR_EQ,
    JSTokenTypes.AND_AND_EQ
  );
  /**
   * Checked only as direct children of for statements.
   */
  private final TokenSet KEYWORD_TOKENS = TokenSet.create(JSTokenTypes.FROM_KEYWORD);

  public CoffeeScriptKeywordHighlighterVisitor(@NotNull AnnotationHolder holder) {
    // Passing the CoffeeScript highlighter makes highlightKeyword use its text attributes.
    super(holder, new CoffeeScriptSyntaxHighlighter());
  }

  @Override
  public void visitJSForStatement(JSForStatement forStatement) {
    highlightChildKeywordOfTypes(forStatement, KEYWORD_TOKENS);
    super.visitJSForStatement(forStatement);
  }

  @Override
  public void visitJSBinaryExpression(JSBinaryExpression binaryExpression) {
    highlightChildKeywordOfTypes(binaryExpression, OPERATOR_KEYWORDS);
    super.visitJSBinaryExpression(binaryExpression);
  }

  @Override
  public void visitJSPrefixExpression(JSPrefixExpression prefixExpression) {
    highlightChildKeywordOfTypes(prefixExpression, OPERATOR_KEYWORDS);
    super.visitJSPrefixExpression(prefixExpression);
  }

  protected void highlightChildKeywordOfTypes(@NotNull PsiElement parent, @NotNull TokenSet set) {
    // findChildByType returns only the first matching direct child, so at most one keyword per
    // element is highlighted.
    ASTNode keyword = parent.getNode().findChildByType(set);
    if (keyword != null) {
      final CharSequence keywordCharSequence = keyword.getChars();

      // The length guard keeps charAt off empty text; "&&" starts with '&' and is skipped, while a
      // token spelled with letters is highlighted.
      if (keywordCharSequence.length() > 0 && Character.isAlphabetic(keywordCharSequence.charAt(0))) {
        highlightKeyword(keyword, myHolder, myHighlighter);
      }
    }
  }
}
