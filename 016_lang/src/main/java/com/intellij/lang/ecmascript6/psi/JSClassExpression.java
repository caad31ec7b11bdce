package com.intellij.lang.ecmascript6.psi;

/**
 * A class written as an expression ("const A = class {}").
 */
public interface JSClassExpression extends com.intellij.lang.javascript.psi.ecmal4.JSClass, com.intellij.lang.javascript.psi.JSExpression {
}
