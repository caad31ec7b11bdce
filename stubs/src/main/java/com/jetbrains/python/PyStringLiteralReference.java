// Stand-in for the IDE's Python plug-in: base of references from the value of a string literal (the text between its quotes).
package com.jetbrains.python;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiReferenceBase;
import com.jetbrains.python.psi.PyStringLiteralExpression;

public abstract class PyStringLiteralReference extends PsiReferenceBase<PyStringLiteralExpression> {
  protected final PyStringLiteralExpression myStringLiteral;

  public PyStringLiteralReference(PyStringLiteralExpression element) {
    super(element);
    myStringLiteral = element;
  }

  @Override
  protected TextRange calculateDefaultRangeInElement() { return myStringLiteral.getStringValueTextRange(); }
}
