/*
 * Per-language settings and factory hooks for JavaScript-derived languages, looked up through the
 * INSTANCE language extension. The defaults are constant answers for plain JavaScript, which a
 * dialect subclass can override. The creation hooks parse text against a context element through
 * JSChangeUtil. The literal helpers work out the text range between the quotes or backquotes of a
 * literal and build backquoted multiline content.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageExtension;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.psi.ecma6.JSStringTemplateExpression;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class JSInheritedLanguagesConfigurableProvider {
  /**
   * Implementations are registered under this extension point name and looked up per language.
   */
  public static final LanguageExtension<JSInheritedLanguagesConfigurableProvider> INSTANCE =
    new LanguageExtension<JSInheritedLanguagesConfigurableProvider>("JavaScript.inheritedLanguagesConfigurableProvider");

  public Language getLanguage() {
    return JavascriptLanguage.INSTANCE;
  }

  public boolean isBadExpressionStatement(@NotNull PsiElement element) {
    return true;
  }

  public boolean isNeedToBeTerminated(@NotNull final PsiElement element) {
    return true;
  }

  public boolean isLHSExpression(@NotNull PsiElement element) {
    return false;
  }

  public boolean isCaseStatementInterrupted(JSStatement statement) {
    return false;
  }

  public boolean forConditionShouldUseVariables() {
    return true;
  }

  public boolean constructorCallWithoutNewActual() {
    return true;
  }

  public boolean unnecessaryBlockStatement(@NotNull final PsiElement element) {
    return true;
  }

  public boolean hasNonBlockBranch(@NotNull final PsiElement element) {
    return false;
  }

  public boolean isRemoveUnnecessaryParenthesesEnabled(@NotNull final PsiElement element) {
    return true;
  }

  public boolean isSimplifyBooleanFixEnabled(@NotNull final PsiElement element) {
    return true;
  }

  public boolean shouldRenameFileWithClass(@NotNull PsiElement element) {
    return true;
  }

  /**
   * Create an in-tree name identifier from text
   *
   * @param text new identifier text
   * @return a node for the created identifier
   */
  @Nullable
  protected ASTNode createNameIdentifierFromText(@NotNull String text, @NotNull PsiElement context) {
    // The text is parsed against context, so the identifier is created as it would appear at that
    // place.
    return JSChangeUtil.createNameIdentifierWithContext(text, context);
  }

  /**
   * Create an in-tree expression from text
   *
   * @param text new expression text
   * @return a node for the created element
   */
  @Nullable
  protected PsiElement createExpressionFromText(@NotNull String text, @NotNull PsiElement element) {
    final ASTNode node = JSChangeUtil.createExpressionWithContext(text, element);
    // Returns null when the text gives no expression node, and replaceExpression in
    // JSElementFactory then leaves the original expression in place.
    return node != null ? node.getPsi() : null;
  }

  public boolean isMultilineLiteral(@NotNull PsiElement element) {
    return element instanceof JSStringTemplateExpression;
  }

  public String getMultilineLiteralContent(@NotNull String text) {
    // Backquotes in the text are escaped before it is wrapped, so a`b becomes `a\`b`.
    return "`" + StringUtil.escapeChar(text, '`') + "`";
  }

  public TextRange getRangeInElement(final PsiElement element) {
    // The cast means callers must pass a JSLiteralExpression.
    final JSLiteralExpression jsLiteralExpression = ((JSLiteralExpression)element);
    final int length = jsLiteralExpression.getTextLength();

    // A quoted literal of two characters or more drops its first and last character; for example
    // "ab", with length 4, gives the range 1 to 3.
    if (jsLiteralExpression.isQuotedLiteral() && length >= 2) {
      int startOffset = 1;
      if (element instanceof JSStringTemplateExpression) {
        final ASTNode quotedLiteralNode = element.getNode();
        final ASTNode backquote = quotedLiteralNode.findChildByType(JSTokenTypes.BACKQUOTE);
        // A template may have text before its backquote, such as a tag, so the start is the
        // backquote's offset inside the element plus one; for tag`x`, of length 6, the backquote
        // is at 3 and the range is 4 to 5.
        if (backquote != null) startOffset = backquote.getStartOffset() - quotedLiteralNode.getStartOffset() + 1;
      }

      return new TextRange(startOffset, length - 1);
    }
    // Unquoted literals, and quoted ones shorter than two characters, use their whole text.
    return new TextRange(0, length);
  }

  public boolean supportsJavaScriptInjections() {
    return true;
  }

  @Nullable
  public JSLiteralExpressionKind getCustomLiteralKind(@NotNull JSLiteralExpression expression, @NotNull IElementType elementType) {
    // By default there is no custom kind, and null is returned.
    return null;
  }
}
