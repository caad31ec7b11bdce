/*
 * Models a literal expression and derives each of its is-checks from the single kind value
 * returned by getExpressionKind, plus a string view of the raw value.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiLiteralValue;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSLiteralExpression extends JSExpression, JSImplicitElementProvider, PsiLiteralValue {
  @Nullable
  Object getValue();

  @Nullable
  default String getStringValue() {
    // Any value that is not a String gives null; a numeric literal whose value is a Number returns
    // null here.
    Object value = getValue();
    return value instanceof String ? (String) value : null;
  }

  @Nullable
  String getValueAsPropertyName();

  @Nullable
  String getSignificantValue();

  default @NotNull JSLiteralExpressionKind getExpressionKind(boolean computeExactNumericKind) {
    // Without an override every literal reports QUOTED, so isStringLiteral and isQuotedLiteral
    // both return true.
    return JSLiteralExpressionKind.QUOTED;
  }

  default boolean isNumericLiteral() {
    return getExpressionKind(false).isNumeric();
  }

  default boolean isQuotedLiteral() {
    // Accepts plain quoted strings and both template forms, so a template literal counts as quoted
    // here but fails isStringLiteral, which accepts QUOTED alone; the kind may be computed up to
    // three times.
    return getExpressionKind(false) == JSLiteralExpressionKind.QUOTED ||
           getExpressionKind(false) == JSLiteralExpressionKind.TEMPLATE_WITH_ARGS ||
           getExpressionKind(false) == JSLiteralExpressionKind.TEMPLATE_NO_ARGS;
  }

  default boolean isStringLiteral() {
    return getExpressionKind(false) == JSLiteralExpressionKind.QUOTED;
  }

  default boolean isBooleanLiteral() {
    return getExpressionKind(false).isBoolean();
  }

  default boolean isOctalLiteral() {
    // Passes true for computeExactNumericKind, as do the hex, binary and big-integer checks below;
    // all other checks pass false.
    return getExpressionKind(true).isOct();
  }

  default boolean isHexLiteral() {
    return getExpressionKind(true).isHex();
  }

  default boolean isBinaryLiteral() {
    return getExpressionKind(true).isBin();
  }

  default boolean isBigInteger() {
    return getExpressionKind(true).isBigInteger();
  }

  default boolean isRegExpLiteral() {
    return getExpressionKind(false) == JSLiteralExpressionKind.REGEXP;
  }
}
