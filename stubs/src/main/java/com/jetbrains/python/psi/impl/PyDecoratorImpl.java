// Stand-in for the IDE's Python plug-in: a decorator, a call of its name; its stub keeps the qualified name for the decorator index.
package com.jetbrains.python.psi.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.psi.PyArgumentList;
import com.jetbrains.python.psi.PyDecoratable;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyDecorator;
import com.jetbrains.python.psi.PyElementVisitor;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.stubs.PyDecoratorStub;

public class PyDecoratorImpl extends StubBasedPsiElementBase<PyDecoratorStub> implements PyDecorator {
  public PyDecoratorImpl(ASTNode node) { super(node); }

  @SuppressWarnings("rawtypes")
  public PyDecoratorImpl(PyDecoratorStub stub, IStubElementType type) { super(stub, type); }

  @Override
  public void accept(PsiElementVisitor visitor) {
    // A Python visitor gets visitPyElement here, not visitPyDecorator as in the plug-in.
    if (visitor instanceof PyElementVisitor) ((PyElementVisitor)visitor).visitPyElement(this);
    else visitor.visitElement(this);
  }

  @Override
  public QualifiedName getQualifiedName() {
    PyDecoratorStub stub = getStub();
    if (stub != null) return stub.getQualifiedName();
    PyExpression callee = getCallee();
    return callee instanceof PyReferenceExpression ? ((PyReferenceExpression)callee).asQualifiedName() : null;
  }

  @Override
  public String getName() {
    QualifiedName name = getQualifiedName();
    return name == null ? null : name.getLastComponent();
  }

  @Override
  public PsiElement getNameIdentifier() {
    PyExpression callee = getCallee();
    if (!(callee instanceof PyReferenceExpression)) return null;
    ASTNode name = null;
    for (ASTNode child = callee.getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getElementType() == PyTokenTypes.IDENTIFIER) name = child;
    }
    return name == null ? null : name.getPsi();
  }

  @Override
  public PsiElement setName(String name) {
    ((LeafElement)getNameIdentifier().getNode()).rawReplaceWithText(name);
    return this;
  }

  @Override
  public PyFunction getTarget() {
    PyDecoratable target = PsiTreeUtil.getParentOfType(this, PyDecoratable.class);
    return target instanceof PyFunction ? (PyFunction)target : null;
  }

  @Override public PyExpression getCallee() { return PsiTreeUtil.getChildOfType(this, PyExpression.class); }
  @Override public PyArgumentList getArgumentList() { return PsiTreeUtil.getChildOfType(this, PyArgumentList.class); }
  @Override public PyExpression[] getArguments() { return PyCallExpressionImpl.arguments(this); }
  @Override public boolean isCalleeText(String... nameCandidates) { return PyCallExpressionImpl.isCalleeText(this, nameCandidates); }
  @Override public <T extends PsiElement> T getArgument(int index, Class<T> argClass) { return PyCallExpressionImpl.argument(this, index, null, argClass); }

  @Override
  public <T extends PsiElement> T getArgument(int index, String keyword, Class<T> argClass) { return PyCallExpressionImpl.argument(this, index, keyword, argClass); }

  @Override
  public String toString() { return "PyDecorator(" + getQualifiedName() + ")"; }
}
