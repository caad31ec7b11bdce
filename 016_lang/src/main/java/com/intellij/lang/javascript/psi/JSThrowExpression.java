package com.intellij.lang.javascript.psi;

/**
 * A "throw" used as an expression.
 */
public interface JSThrowExpression extends JSExpression {
}
