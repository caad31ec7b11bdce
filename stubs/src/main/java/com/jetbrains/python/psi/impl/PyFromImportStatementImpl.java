// Stand-in for the IDE's Python plug-in: from [.]module import names | *.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.psi.PyFromImportStatement;
import com.jetbrains.python.psi.PyImportElement;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PyStarImportElement;

public class PyFromImportStatementImpl extends PyStatementImpl implements PyFromImportStatement {
  public PyFromImportStatementImpl(ASTNode node) { super(node); }

  @Override
  public PyReferenceExpression getImportSource() { return childOf(PyReferenceExpression.class); }

  @Override
  public QualifiedName getImportSourceQName() {
    PyReferenceExpression source = getImportSource();
    return source == null ? null : source.asQualifiedName();
  }

  @Override
  public int getRelativeLevel() {
    int level = 0;
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNode().getElementType() == PyTokenTypes.IMPORT_KEYWORD || child instanceof PyReferenceExpression) break;
      if (child.getNode().getElementType() == PyTokenTypes.DOT) level++;
      if (child.getNode().getElementType() == PyTokenTypes.ELLIPSIS) level += 3;
    }
    return level;
  }

  @Override
  public PyStarImportElement getStarImportElement() { return childOf(PyStarImportElement.class); }

  @Override
  public PyImportElement[] getImportElements() { return childrenOf(PyImportElement.class).toArray(new PyImportElement[0]); }
}
