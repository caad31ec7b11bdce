package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSStringUtil;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpressionKind;
import com.intellij.lang.javascript.psi.stubs.JSElementIndexingData;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A literal: a string, number, regular expression, true, false, null (also Nashorn's here-document).
 * Strings and regular expressions are hosts of injected languages.
 */
public class JSLiteralExpressionImpl extends JSExpressionImpl implements JSLiteralExpression, PsiLanguageInjectionHost {
  /** The largest int as a BigInteger (2^31 - 1), where bigint literals stop fitting an int. */
  public static final java.math.BigInteger INT_MAX_VALUE_AS_BIGINT = java.math.BigInteger.valueOf(Integer.MAX_VALUE);

  /** Literals are read from their tree, never from stubs: no stub. */
  @Nullable
  public com.intellij.psi.stubs.StubElement<?> getStub() {
    return null;
  }

  public JSLiteralExpressionImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Override
  protected void accept(@NotNull JSElementVisitor visitor) {
    visitor.visitJSLiteralExpression(this);
  }

  /** The references the registered reference contributors give the literal (module names, file paths, ...). */
  @Override
  public com.intellij.psi.PsiReference @NotNull [] getReferences() {
    return com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry.getReferencesFromProviders(this);
  }

  @Nullable
  private IElementType getLiteralTokenType() {
    // The first child token decides the literal's kind. A node without children gives null, which
    // matches none of the checks below.
    ASTNode first = getFirstChildNode();
    return first == null ? null : first.getElementType();
  }

  @NotNull
  @Override
  public JSLiteralExpressionKind getExpressionKind(boolean computeExactNumericKind) {
    IElementType type = getLiteralTokenType();
    // A here-document is reported as quoted, the same as a string.
    if (JSTokenTypes.STRING_LITERALS.contains(type) || type == JSTokenTypes.HEREDOC_BOUND) return JSLiteralExpressionKind.QUOTED;
    if (type == JSTokenTypes.REGEXP_LITERAL) return JSLiteralExpressionKind.REGEXP;
    if (type == JSTokenTypes.TRUE_KEYWORD || type == JSTokenTypes.FALSE_KEYWORD) return JSLiteralExpressionKind.BOOLEAN;
    if (type == JSTokenTypes.NULL_KEYWORD) return JSLiteralExpressionKind.NULL;
    // Computing the exact numeric kind is optional. Without it, every number is reported as DEC,
    // whether it is hex, octal or binary.
    if (type == JSTokenTypes.NUMERIC_LITERAL) return computeExactNumericKind ? numericKind(getText()) : JSLiteralExpressionKind.DEC;
    return JSLiteralExpressionKind.UNDEFINED;
  }

  /** The kind of a number by how it is written (JSStringUtil's matchers, the narrowest first). */
  @NotNull
  static JSLiteralExpressionKind numericKind(@NotNull String text) {
    // The first matching entry wins, so the map's order decides between matchers that overlap.
    // Text that no matcher accepts is DEC.
    for (java.util.Map.Entry<com.intellij.openapi.util.Condition<String>, JSLiteralExpressionKind> entry : JSStringUtil.NUMERIC_MATCHERS.entrySet()) {
      if (entry.getKey().value(text)) return entry.getValue();
    }
    return JSLiteralExpressionKind.DEC;
  }

  @Nullable
  @Override
  public Object getValue() {
    IElementType type = getLiteralTokenType();
    String text = getText();
    if (JSTokenTypes.STRING_LITERALS.contains(type)) return JSStringUtil.unquoteAndUnescapeString(text);
    if (type == JSTokenTypes.HEREDOC_BOUND) {
      // A here-document's value is the text of its body token, or "" when the body is missing.
      ASTNode body = findChildByType(JSTokenTypes.HEREDOC_BODY);
      return body == null ? "" : body.getText();
    }
    if (type == JSTokenTypes.TRUE_KEYWORD) return Boolean.TRUE;
    if (type == JSTokenTypes.FALSE_KEYWORD) return Boolean.FALSE;
    if (type == JSTokenTypes.NUMERIC_LITERAL) {
      try {
        // Numeric text that cannot be parsed gives a null value instead of an exception.
        return JSStringUtil.parseNumericValue(text);
      }
      catch (NumberFormatException e) {
        return null;
      }
    }
    // A regular expression's value is its whole source text, with the slashes and flags.
    if (type == JSTokenTypes.REGEXP_LITERAL) return text;
    return null;
  }

  @Nullable
  @Override
  public String getValueAsPropertyName() {
    Object value = getValue();
    // Numbers, booleans, regular expressions and null name a property by their source text, so
    // "1.0" gives "1.0", not "1".
    return value instanceof String ? (String)value : getText();
  }

  @Nullable
  @Override
  public String getSignificantValue() {
    return getText();
  }

  @Nullable
  @Override
  public JSElementIndexingData getIndexingData() {
    return null;
  }

  @Override
  public boolean isValidHost() {
    IElementType type = getLiteralTokenType();
    // Only strings and regular expressions host injected languages. A here-document does not, even
    // though it is reported as quoted.
    return JSTokenTypes.STRING_LITERALS.contains(type) || type == JSTokenTypes.REGEXP_LITERAL;
  }
}
