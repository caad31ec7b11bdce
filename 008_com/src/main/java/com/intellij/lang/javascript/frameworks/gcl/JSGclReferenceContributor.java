package com.intellij.lang.javascript.frameworks.gcl;

import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;

import org.jetbrains.annotations.Nullable;

/**
 * Google Closure's "goog.require('a.b')" calls.
 */
public final class JSGclReferenceContributor {
  private JSGclReferenceContributor() { }

  /** Whether the called expression is "goog.require". */
  public static boolean isGoogRequireCall(@Nullable JSExpression methodExpression) {
    // Whitespace is dropped first, so "goog . require" matches too. Any other text, such as an
    // alias of goog, does not.
    return methodExpression != null && "goog.require".equals(methodExpression.getText().replaceAll("\\s", ""));
  }

  /** The reference of the namespace a "goog.require('a.b')" call names, or null for another call. */
  @Nullable
  public static JSGclModuleReference getGclModuleReference(@Nullable JSCallExpression call) {
    if (call == null || !isGoogRequireCall(call.getMethodExpression())) return null;
    JSExpression[] arguments = call.getArguments();
    // Only a single literal argument names a namespace. A computed or missing name gives no
    // reference.
    if (arguments.length != 1 || !(arguments[0] instanceof JSLiteralExpression)) return null;
    JSLiteralExpression literal = (JSLiteralExpression)arguments[0];
    // A literal whose value is not a string, such as 1, gives no reference.
    return literal.getValue() instanceof String ? new JSGclModuleReference(literal) : null;
  }
}
