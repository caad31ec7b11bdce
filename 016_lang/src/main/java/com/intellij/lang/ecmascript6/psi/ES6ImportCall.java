package com.intellij.lang.ecmascript6.psi;

/**
 * A dynamic import ("import(\"m\")").
 */
public interface ES6ImportCall extends com.intellij.lang.javascript.psi.JSExpression {
}
