// Stand-in for the IDE's Python plug-in: a string literal expression.
package com.jetbrains.python.psi;

public interface PyStringLiteralExpression extends PyExpression, StringLiteralExpression {
}
