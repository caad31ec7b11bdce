package com.intellij.lang.javascript.psi;

public interface JSObjectLiteralExpression extends JSExpression {
}
