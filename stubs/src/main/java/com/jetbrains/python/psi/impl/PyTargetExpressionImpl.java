// Stand-in for the IDE's Python plug-in: a name or attribute assigned to.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.python.psi.PyAssignmentStatement;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyTargetExpression;

public class PyTargetExpressionImpl extends PyExpressionImpl implements PyTargetExpression {
  public PyTargetExpressionImpl(ASTNode node) { super(node); }

  @Override public PyExpression getQualifier() { return PyReferenceExpressionImpl.qualifier(this); }
  @Override public String getReferencedName() { return PyReferenceExpressionImpl.referencedName(this); }
  @Override public QualifiedName asQualifiedName() { return PyReferenceExpressionImpl.qualifiedName(this); }
  @Override public String getName() { return getReferencedName(); }

  @Override
  public PsiElement getNameIdentifier() {
    ASTNode name = PyReferenceExpressionImpl.nameNode(this);
    return name == null ? null : name.getPsi();
  }

  @Override
  public PsiElement setName(String name) {
    ((LeafElement)PyReferenceExpressionImpl.nameNode(this)).rawReplaceWithText(name);
    return this;
  }

  @Override
  public PyExpression findAssignedValue() {
    // Tuple-unpacking targets give null here, while the plug-in maps each to its value.
    PsiElement parent = getParent();
    return parent instanceof PyAssignmentStatement ? ((PyAssignmentStatement)parent).getAssignedValue() : null;
  }
}
