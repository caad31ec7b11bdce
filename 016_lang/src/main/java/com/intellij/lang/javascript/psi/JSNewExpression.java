package com.intellij.lang.javascript.psi;

/**
 * A {@code new Foo(...)} call.
 */
public interface JSNewExpression extends JSCallExpression {
}
