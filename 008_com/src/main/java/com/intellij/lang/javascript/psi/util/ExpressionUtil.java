package com.intellij.lang.javascript.psi.util;

import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.lang.javascript.psi.JSPrefixExpression;
import com.intellij.psi.tree.IElementType;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * Folding of constant expressions.
 */
public final class ExpressionUtil {
  private ExpressionUtil() { }

  /**
   * The value of an expression made only of literals: a Double, a String or a Boolean; null when the expression is
   * not constant or its value cannot be told.
   */
  @Nullable
  public static Object computeConstantExpression(@Nullable JSExpression expression) {
    if (expression instanceof JSParenthesizedExpression) {
      return computeConstantExpression(((JSParenthesizedExpression)expression).getInnerExpression());
    }
    if (expression instanceof JSLiteralExpression) {
      Object value = ((JSLiteralExpression)expression).getValue();
      // Any other literal value gives null, so it stops folding for the whole expression.
      return value instanceof Double || value instanceof String || value instanceof Boolean ? value : null;
    }
    if (expression instanceof JSPrefixExpression) {
      IElementType sign = ((JSPrefixExpression)expression).getOperationSign();
      Object value = computeConstantExpression(((JSPrefixExpression)expression).getExpression());
      if (value == null) return null;
      if (sign == JSTokenTypes.EXCL) return !toBoolean(value);
      if (sign == JSTokenTypes.MINUS && value instanceof Double) return -(Double)value;
      if (sign == JSTokenTypes.PLUS && value instanceof Double) return value;
      // ~ works on the integer part: ~5.7 takes 5 and gives -6.
      if (sign == JSTokenTypes.TILDE && value instanceof Double) return (double)~((Double)value).intValue();
      return null;
    }
    if (expression instanceof JSBinaryExpression) {
      JSBinaryExpression binary = (JSBinaryExpression)expression;
      IElementType sign = binary.getOperationSign();
      Object left = computeConstantExpression(binary.getLOperand());
      if (left == null) return null;
      // As in JavaScript, && and || give an operand, not a boolean: 0 && x gives 0, and "" || "a"
      // gives "a". The right side is folded only when it is reached.
      if (sign == JSTokenTypes.ANDAND) return toBoolean(left) ? computeConstantExpression(binary.getROperand()) : left;
      if (sign == JSTokenTypes.OROR) return toBoolean(left) ? left : computeConstantExpression(binary.getROperand());
      Object right = computeConstantExpression(binary.getROperand());
      if (right == null) return null;
      // Strict equality holds only between values of the same kind, so 1 === "1" is false.
      if (sign == JSTokenTypes.EQEQEQ) return Objects.equals(left, right);
      if (sign == JSTokenTypes.NEQEQ) return !Objects.equals(left, right);
      if (sign == JSTokenTypes.EQEQ || sign == JSTokenTypes.NE) {
        // Values of different kinds are compared as numbers: "1" == 1, true == 1 and "" == 0 all
        // hold.
        boolean equal = left.getClass() == right.getClass() ? left.equals(right) : toNumber(left) == toNumber(right);
        return sign == JSTokenTypes.EQEQ ? equal : !equal;
      }
      // + joins text as soon as either side is a string: "a" + 1 gives "a1", and 1 + 2 + "x" gives
      // "3x" because the left pair folds first.
      if (sign == JSTokenTypes.PLUS && (left instanceof String || right instanceof String)) return toText(left) + toText(right);
      if (left instanceof String && right instanceof String) {
        // Two strings compare by UTF-16 code units, as in JavaScript. Any other operator on two
        // strings gives null.
        int compared = ((String)left).compareTo((String)right);
        if (sign == JSTokenTypes.LT) return compared < 0;
        if (sign == JSTokenTypes.GT) return compared > 0;
        if (sign == JSTokenTypes.LE) return compared <= 0;
        if (sign == JSTokenTypes.GE) return compared >= 0;
        return null;
      }
      // Everything else is numeric: booleans become 0 or 1 and strings are parsed, so "2" * true
      // gives 2.
      double l = toNumber(left), r = toNumber(right);
      if (sign == JSTokenTypes.PLUS) return l + r;
      if (sign == JSTokenTypes.MINUS) return l - r;
      if (sign == JSTokenTypes.MULT) return l * r;
      // The operands are doubles, so division by zero gives Infinity or NaN, as in JavaScript,
      // rather than an exception.
      if (sign == JSTokenTypes.DIV) return l / r;
      if (sign == JSTokenTypes.PERC) return l % r;
      if (sign == JSTokenTypes.LT) return l < r;
      if (sign == JSTokenTypes.GT) return l > r;
      if (sign == JSTokenTypes.LE) return l <= r;
      if (sign == JSTokenTypes.GE) return l >= r;
    }
    // An unknown operator, or any other kind of expression, is not constant.
    return null;
  }

  private static boolean toBoolean(Object value) {
    if (value instanceof Boolean) return (Boolean)value;
    // 0, -0 and NaN are falsy.
    if (value instanceof Double) return (Double)value != 0 && !((Double)value).isNaN();
    // Any value left here is a String, and only the empty string is falsy.
    return !((String)value).isEmpty();
  }

  private static double toNumber(Object value) {
    if (value instanceof Double) return (Double)value;
    if (value instanceof Boolean) return (Boolean)value ? 1 : 0;
    // Surrounding whitespace is dropped. A blank string gives 0, as in JavaScript, and text that
    // does not parse gives NaN.
    String text = ((String)value).trim();
    if (text.isEmpty()) return 0;
    try {
      return Double.parseDouble(text);
    }
    catch (NumberFormatException e) {
      return Double.NaN;
    }
  }

  private static String toText(Object value) {
    if (value instanceof Double) {
      double d = (Double)value;
      // Whole numbers print without a fraction, as in JavaScript: 3.0 gives "3" while 2.5 gives
      // "2.5". Infinities and NaN keep their Java text.
      return d == Math.rint(d) && !Double.isInfinite(d) ? String.valueOf((long)d) : String.valueOf(d);
    }
    return String.valueOf(value);
  }
}
