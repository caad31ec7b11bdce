// Stand-in for the IDE's Python plug-in: a use of a name.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyQualifiedExpression;
import com.jetbrains.python.psi.PyReferenceExpression;

public class PyReferenceExpressionImpl extends PyExpressionImpl implements PyReferenceExpression {
  public PyReferenceExpressionImpl(ASTNode node) { super(node); }

  @Override public PyExpression getQualifier() { return qualifier(this); }
  @Override public String getReferencedName() { return referencedName(this); }
  @Override public QualifiedName asQualifiedName() { return qualifiedName(this); }
  @Override public PsiReference getReference() { return new PyReferenceImpl(this); }

  static PyExpression qualifier(PyElementImpl element) { return element.childOf(PyExpression.class); }

  /** The last name token: the name after the qualifier's dot. */
  static ASTNode nameNode(PyElementImpl element) {
    ASTNode name = null;
    for (ASTNode child = element.getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getElementType() == PyTokenTypes.IDENTIFIER) name = child;
    }
    return name;
  }

  static String referencedName(PyElementImpl element) {
    ASTNode name = nameNode(element);
    return name == null ? null : name.getText();
  }

  static QualifiedName qualifiedName(PyQualifiedExpression element) {
    String name = element.getReferencedName();
    if (name == null) return null;
    PyExpression qualifier = element.getQualifier();
    if (qualifier == null) return QualifiedName.fromComponents(name);
    QualifiedName qualifierName = qualifier instanceof PyQualifiedExpression ? ((PyQualifiedExpression)qualifier).asQualifiedName() : null;
    return qualifierName == null ? null : qualifierName.append(name);
  }
}
