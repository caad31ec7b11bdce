// Stand-in for the IDE's Python plug-in: the references of a path written as the value of a string literal, one per component.
package com.jetbrains.python.psi;

import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;

public class PyStringLiteralFileReferenceSet extends FileReferenceSet {
  public PyStringLiteralFileReferenceSet(PyStringLiteralExpression literal) {
    super(literal.getStringValue(), literal, literal.getStringValueTextRange().getStartOffset(), null, true, true, null);
  }
}
