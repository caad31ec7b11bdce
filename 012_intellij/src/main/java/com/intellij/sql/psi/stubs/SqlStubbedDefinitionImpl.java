package com.intellij.sql.psi.stubs;

import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.MetaModel;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.PsiObject;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.database.psi.DbPresentation;
import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlNameElement;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.SqlVisitor;
import com.intellij.sql.psi.impl.SqlImplUtil;
import com.intellij.sql.psi.impl.SqlPsiMiscUtil;
import com.intellij.util.ArrayFactory;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import java.util.ArrayList;
import java.util.List;
import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The base of SQL definitions that build stubs: made from a tree node, or from a stub of a file
 * whose tree is not loaded (then the name comes from the stub).
 */
public class SqlStubbedDefinitionImpl<S extends SqlNamedElementStub<?>> extends StubBasedPsiElementBase<S> implements SqlDefinition {
  public SqlStubbedDefinitionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @SuppressWarnings("rawtypes")
  public SqlStubbedDefinitionImpl(@NotNull S stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  /**
   * The element type, from the stub or the node.
   */
  public @NotNull IElementType getSqlElementType() {
    S stub = getStub();
    return stub != null ? stub.getStubType() : getNode().getElementType();
  }

  /**
   * The reference type naming what this element defines, or null.
   */
  protected @Nullable SqlReferenceElementType getTargetReferenceType() {
    IElementType type = getSqlElementType();
    return type instanceof SqlNamedStubElementType ? ((SqlNamedStubElementType<?, ?>)type).getTargetReferenceType() : null;
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SqlVisitor) accept((SqlVisitor)visitor);
    else visitor.visitElement(this);
  }

  @Override
  public void accept(SqlVisitor visitor) {
    visitor.visitSqlDefinition(this);
  }

  @Override
  public @Nullable SqlNameElement getNameElement() {
    S stub = getStub();
    if (stub != null) return stub.getNameReference(SqlCompositeElementTypes.SQL_REFERENCE);
    return findChildByClass(SqlNameElement.class);
  }

  @Override
  public @Nullable PsiElement getNameIdentifier() {
    return getNameElement();
  }

  @Override
  public @NotNull String getName() {
    S stub = getStub();
    if (stub != null) return SqlPsiMiscUtil.unquoteName(stub.getName());
    SqlNameElement nameElement = getNameElement();
    return nameElement == null ? "" : SqlPsiMiscUtil.unquoteName(nameElement.getName());
  }

  @Override
  public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
    SqlNameElement nameElement = getNameElement();
    if (nameElement == null) throw new IncorrectOperationException("No name to change in " + this);
    nameElement.setName(name);
    return this;
  }

  @Override
  public int getTextOffset() {
    SqlNameElement nameElement = getStub() == null ? getNameElement() : null;
    return nameElement != null ? nameElement.getTextOffset() : super.getTextOffset();
  }

  @Override
  public @NotNull ObjectKind getKind() {
    SqlReferenceElementType type = getTargetReferenceType();
    return type == null ? ObjectKind.NONE : type.getTargetKind();
  }

  @Override
  public @Nullable String getComment() {
    return null;
  }

  @Override
  public @Nullable DasObject getDasParent() {
    return PsiTreeUtil.getStubOrPsiParentOfType(this, SqlDefinition.class);
  }

  @Override
  public @NotNull JBIterable<? extends DasObject> getDasChildren(@Nullable ObjectKind kind) {
    return JBIterable.empty();
  }

  @Override
  public @Nullable DasDataSource getDataSource() {
    return null;
  }

  /**
   * The meta object of the dialect's model for what this element defines (the one of its kind, or
   * the child of that kind of the parent's meta object), or null.
   */
  public @Nullable BasicMetaObject getMetaObject() {
    MetaModel model = SqlImplUtil.getSqlDialectSafe(this).getDatabaseDialect().getMetaModel();
    if (!(model instanceof BasicMetaModel)) return null;
    BasicMetaModel metaModel = (BasicMetaModel)model;
    List<BasicMetaObject> objects = metaModel.findMetaObjects(getKind()).toList();
    if (objects.size() <= 1) return ContainerUtil.getFirstItem(objects);
    DasObject parent = getDasParent();
    return BasicMetaUtils.findChild(parent == null ? null : SqlImplUtil.getMetaObject(parent), getKind());
  }

  /**
   * The children of the type: from the stub when there is one, else from the tree.
   */
  @SuppressWarnings("unchecked")
  public <T extends PsiElement> T @NotNull [] getStubOrPsiChildren(@NotNull IElementType type, @NotNull ArrayFactory<T> factory) {
    List<T> result = new ArrayList<>();
    S stub = getStub();
    if (stub != null) {
      for (StubElement<?> child : stub.getChildrenStubs()) {
        if (child.getStubType() == type) result.add((T)child.getPsi());
      }
    }
    else {
      for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
        if (child.getElementType() == type) result.add((T)child.getPsi());
      }
    }
    return result.toArray(factory.create(result.size()));
  }


  /**
   * The declarations a table or routine definition makes visible only inside itself (its columns
   * for its checks and defaults); none by default.
   */
  public boolean processImplicitContextDeclarations(@NotNull PsiScopeProcessor processor, @NotNull ResolveState state,
                                                    @Nullable PsiElement lastParent, @NotNull PsiElement place) {
    return true;
  }

  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor, @NotNull ResolveState state,
                                     @Nullable PsiElement lastParent, @NotNull PsiElement place) {
    return SqlImplUtil.processDeclarationsDefault(this, true, processor, state, lastParent, place);
  }

  /**
   * The icon of the element's kind.
   */
  public @Nullable Icon getIcon() {
    return DbPresentation.getIcon(getKind());
  }

  protected @Nullable Icon getIconSuper(int flags) {
    return super.getIcon(flags);
  }

  @Override
  public @Nullable Icon getIcon(int flags) {
    return getIcon();
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + PsiUtilCore.getElementType(this) + ")";
  }
}
