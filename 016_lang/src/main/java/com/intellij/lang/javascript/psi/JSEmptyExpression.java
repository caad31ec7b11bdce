package com.intellij.lang.javascript.psi;

/**
 * An omitted expression (the hole in "[a, , b]").
 */
public interface JSEmptyExpression extends JSExpression {
}
