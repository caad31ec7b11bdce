package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.stubs.JSVariableStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A declared variable (in a var, let or const statement or a pattern of one), also a class's field:
 * its initializer, and whether the statement makes it constant or block scoped.
 */
public class JSVariableImpl<T extends JSVariableStub<?>, P extends JSVariable> extends JSNamedStubElementImpl<T> implements JSVariable {
  public JSVariableImpl(@NotNull ASTNode node) {
    super(node);
  }

  @SuppressWarnings("rawtypes")
  public JSVariableImpl(@NotNull T stub, @NotNull IStubElementType elementType) {
    super(stub, elementType);
  }

  @Override
  protected void accept(@NotNull JSElementVisitor visitor) {
    visitor.visitJSVariable(this);
  }

  @Nullable
  @Override
  public JSExpression getInitializer() {
    boolean afterEq = false;
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getElementType() == JSTokenTypes.EQ) afterEq = true;
      else if (afterEq && child.getPsi() instanceof JSExpression) return (JSExpression)child.getPsi();
    }
    return null;
  }

  @Override
  public boolean isConst() {
    T stub = getGreenStub();
    if (stub != null) return stub.isConst();
    JSVarStatement statement = getStatement();
    return statement != null && statement.getVarKeyword() == JSVarStatement.VarKeyword.CONST;
  }

  @Override
  public boolean isLocal() {
    T stub = getGreenStub();
    if (stub != null) return stub.isLocal();
    JSVarStatement statement = getStatement();
    return statement != null && statement.getVarKeyword() != null && statement.getVarKeyword() != JSVarStatement.VarKeyword.VAR;
  }

  /** The statement declaring the variable (through the patterns it may be in). */
  @Nullable
  public JSVarStatement getStatement() {
    for (PsiElement parent = getParent(); parent != null; parent = parent.getParent()) {
      if (parent instanceof JSVarStatement) return (JSVarStatement)parent;
      if (parent instanceof com.intellij.lang.javascript.psi.JSFunction || parent instanceof com.intellij.psi.PsiFile) return null;
    }
    return null;
  }

  /** The attribute list of the declaring statement (modifiers apply to all its variables). */
  @Nullable
  @Override
  public JSAttributeList getAttributeList() {
    JSAttributeList own = super.getAttributeList();
    if (own != null) return own;
    JSVarStatement statement = getStatement();
    return statement == null ? null : JSPsiImplUtils.findAttributeList(statement.getNode());
  }
}
