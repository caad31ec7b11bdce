package com.intellij.sql.psi.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlAlterInstruction;
import com.intellij.sql.psi.SqlAlterStatement;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlVisitor;
import com.intellij.sql.psi.stubs.SqlNamedElementStub;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * ALTER of an object: the reference to the object and the changes (ADD, DROP, RENAME...).
 */
public class SqlAlterStatementImpl extends StubBasedPsiElementBase<SqlNamedElementStub<SqlAlterStatement>> implements SqlAlterStatement {
  public SqlAlterStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @SuppressWarnings("rawtypes")
  public SqlAlterStatementImpl(@NotNull SqlNamedElementStub<SqlAlterStatement> stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // SQL visitors get the typed visit; any other visitor gets the plain element visit.
    if (visitor instanceof SqlVisitor) accept((SqlVisitor)visitor);
    else visitor.visitElement(this);
  }

  @Override
  public void accept(SqlVisitor visitor) {
    visitor.visitSqlAlterStatement(this);
  }

  @Override
  public @Nullable SqlReferenceExpression getAlterTargetReference() {
    // The stub answers without loading the tree; otherwise the first reference child is taken as
    // the target.
    SqlNamedElementStub<SqlAlterStatement> stub = getStub();
    if (stub != null) return stub.getNameReference();
    return PsiTreeUtil.getChildOfType(this, SqlReferenceExpression.class);
  }

  @Override
  public @NotNull List<SqlAlterInstruction> getAlterInstructions() {
    // Direct children only, in source order.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, SqlAlterInstruction.class);
  }

  @Override
  public ItemPresentation getPresentation() {
    // No presentation of its own.
    return null;
  }

  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor, @NotNull ResolveState state,
                                     @Nullable PsiElement lastParent, @NotNull PsiElement place) {
    // Passes true, as batch scopes do; clauses and plain composite elements pass false.
    return SqlImplUtil.processDeclarationsDefault(this, true, processor, state, lastParent, place);
  }
}
