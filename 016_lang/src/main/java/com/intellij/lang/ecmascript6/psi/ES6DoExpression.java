package com.intellij.lang.ecmascript6.psi;

/**
 * A "do { ... }" expression.
 */
public interface ES6DoExpression extends com.intellij.lang.javascript.psi.JSExpression {
}
