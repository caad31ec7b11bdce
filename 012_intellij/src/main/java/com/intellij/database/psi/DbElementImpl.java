package com.intellij.database.psi;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.PsiElementBase;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.JBIterable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The base of the elements of model objects: an element wraps its object (the delegate) under the
 * element of the object's parent.
 */
public abstract class DbElementImpl<T, P extends DbElement> extends PsiElementBase implements DbElement {
  protected final P myParent;
  protected final T myDelegate;

  protected DbElementImpl(@Nullable P parent, @NotNull T delegate) {
    myParent = parent;
    myDelegate = delegate;
  }

  @Override
  public @NotNull T getDelegate() {
    return myDelegate;
  }

  private @Nullable DasObject getDasDelegate() {
    return myDelegate instanceof DasObject ? (DasObject)myDelegate : null;
  }

  @Override
  public @NotNull DbDataSource getDataSource() {
    if (myParent == null) throw new IllegalStateException("No data source above " + this);
    return myParent.getDataSource();
  }

  @Override
  public @Nullable DbElement getDasParent() {
    return myParent;
  }

  @Override
  public PsiElement getParent() {
    return myParent;
  }

  @Override
  public @NotNull String getName() {
    DasObject object = getDasDelegate();
    return object == null ? "" : object.getName();
  }

  @Override
  public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
    throw new IncorrectOperationException("Cannot rename " + this);
  }

  @Override
  public @NotNull ObjectKind getKind() {
    DasObject object = getDasDelegate();
    return object == null ? ObjectKind.NONE : object.getKind();
  }

  @Override
  public @Nullable String getComment() {
    DasObject object = getDasDelegate();
    return object == null ? null : object.getComment();
  }

  @Override
  public @NotNull JBIterable<? extends DbElement> getDasChildren(@Nullable ObjectKind kind) {
    DasObject object = getDasDelegate();
    if (object == null) return JBIterable.empty();
    DbDataSource dataSource = getDataSource();
    return JBIterable.from(object.getDasChildren(kind)).map(o -> dataSource.findElement(o)).filter(DbElement.class);
  }

  @Override
  public PsiFile getContainingFile() {
    return null;
  }

  @Override
  public boolean isValid() {
    return myParent == null || myParent.isValid();
  }

  @Override
  public String toString() {
    return getKind() + " " + getName();
  }
}
