// Stand-in for the IDE's Python plug-in: one imported module or name.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.python.psi.PyFromImportStatement;
import com.jetbrains.python.psi.PyImportElement;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PyTargetExpression;

public class PyImportElementImpl extends PyElementImpl implements PyImportElement {
  public PyImportElementImpl(ASTNode node) { super(node); }

  @Override
  public PyReferenceExpression getImportReferenceExpression() { return childOf(PyReferenceExpression.class); }

  @Override
  public QualifiedName getImportedQName() {
    PyReferenceExpression ref = getImportReferenceExpression();
    return ref == null ? null : ref.asQualifiedName();
  }

  @Override
  public PyTargetExpression getAsNameElement() { return childOf(PyTargetExpression.class); }

  @Override
  public String getVisibleName() {
    PyTargetExpression asName = getAsNameElement();
    if (asName != null) return asName.getName();
    QualifiedName name = getImportedQName();
    return name == null ? null : name.getFirstComponent();
  }

  /**
   * What the import binds: for "import a.b" (no "as") the module a, which the name a stands for; for "import a.b as c" the module
   * a.b; for "from m import x" the name x of m.
   */
  @Override
  public PsiElement resolve() {
    PyReferenceExpression ref = getImportReferenceExpression();
    if (ref == null) return null;
    if (!(getParent() instanceof PyFromImportStatement) && getAsNameElement() == null) {
      while (ref.getQualifier() instanceof PyReferenceExpression) ref = (PyReferenceExpression)ref.getQualifier();
    }
    return ref.getReference().resolve();
  }
}
