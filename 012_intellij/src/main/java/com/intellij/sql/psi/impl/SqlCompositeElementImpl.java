package com.intellij.sql.psi.impl;

import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.ResolveState;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlCompositeElement;
import com.intellij.sql.psi.SqlVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The base of SQL tree nodes that are their own elements (those without stubs).
 */
public class SqlCompositeElementImpl extends CompositePsiElement implements SqlCompositeElement {
  public SqlCompositeElementImpl(@NotNull IElementType type) {
    super(type);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // SQL visitors go through the typed accept, which subclasses override; any other visitor gets
    // the plain element visit.
    if (visitor instanceof SqlVisitor) accept((SqlVisitor)visitor);
    else visitor.visitElement(this);
  }

  @Override
  public void accept(SqlVisitor visitor) {
    // The generic visit, for nodes without one of their own.
    visitor.visitSqlElement(this);
  }

  @Override
  public ItemPresentation getPresentation() {
    return null;
  }

  /**
   * The name of a node that names something (none by default).
   */
  @Override
  public String getName() {
    return null;
  }

  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor, @NotNull ResolveState state,
                                     @Nullable PsiElement lastParent, @NotNull PsiElement place) {
    // Passes false; ALTER statements and batch scopes pass true.
    return SqlImplUtil.processDeclarationsDefault(this, false, processor, state, lastParent, place);
  }

  protected <T extends PsiElement> T findChildByClass(Class<T> aClass) {
    // The first direct child of the class, null when there is none.
    return PsiTreeUtil.getChildOfType(this, aClass);
  }
}
