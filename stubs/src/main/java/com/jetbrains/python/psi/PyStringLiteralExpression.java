// Stand-in for the IDE's Python plug-in: a string literal expression.
package com.jetbrains.python.psi;

import com.intellij.openapi.util.TextRange;

public interface PyStringLiteralExpression extends PyExpression, StringLiteralExpression {
  /** The range of the value in the literal's text: between the first literal's opening quote and the last one's closing quote. */
  TextRange getStringValueTextRange();
}
