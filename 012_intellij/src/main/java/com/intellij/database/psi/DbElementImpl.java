package com.intellij.database.psi;

import com.intellij.database.access.ConnectionProvider;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.CharOut;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiInvalidElementAccessException;
import com.intellij.psi.impl.PsiElementBase;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.JBIterable;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The base of the elements of model objects: an element wraps its object (the delegate) under the
 * element of the object's parent.
 */
public class DbElementImpl<T, P extends DbElement> extends PsiElementBase implements DbElement {
  /**
   * Null only for a top element. Every other element reaches its data source through this chain of
   * parents.
   */
  protected final P myParent;
  protected final T myDelegate;
  /**
   * The data source's version when this element was last found in its model (see DbDataSourceImpl.isValidImpl).
   */
  public int myTransactionalVersion = -1;

  public DbElementImpl(@Nullable P parent, @NotNull T delegate) {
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
    // With no parent there is no data source to reach, so a top element must not rely on this
    // implementation.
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
    // A delegate that is not a DasObject has no name, so this gives an empty string, never null.
    return object == null ? "" : object.getName();
  }

  @Override
  public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
    // Model objects cannot be renamed through the element. Every rename attempt throws.
    throw new IncorrectOperationException("Cannot rename " + this);
  }

  @Override
  public @NotNull ObjectKind getKind() {
    DasObject object = getDasDelegate();
    // A delegate that is not a DasObject gives ObjectKind.NONE rather than null.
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
    // Each child object is mapped to its element through the data source. Objects with no element
    // are dropped.
    return JBIterable.from(object.getDasChildren(kind)).map(o -> dataSource.findElement(o)).filter(DbElement.class);
  }

  @Override
  public PsiFile getContainingFile() {
    // Elements of a data source's model lie in no file.
    return null;
  }

  /**
   * The project of the element's data source (an element of a data source lies in no file).
   */
  @Override
  public Project getProject() {
    return getDataSource().getProject();
  }

  @Override
  public boolean isValid() {
    // Valid as long as every parent up the chain is valid. A top element with no parent counts as
    // valid here.
    return myParent == null || myParent.isValid();
  }

  @Override
  public String toString() {
    return getKind() + " " + getName();
  }

  /**
   * Throws when the element is no longer valid (its data source or its object is gone).
   */
  protected void checkValid() {
    if (!isValid()) throw new PsiInvalidElementAccessException(this);
  }

  /**
   * The icon of the element's kind.
   */
  public @Nullable Icon getBaseIcon() {
    return DbPresentation.getIcon(getKind());
  }

  public @Nullable Icon getIcon(boolean open) {
    return getBaseIcon();
  }

  /**
   * The element's documentation (HTML): its kind and name, then its comment.
   */
  public @NotNull StringBuilder getDocumentation() {
    return createDocHeaderDefault();
  }

  protected @NotNull StringBuilder createDocHeaderDefault() {
    StringBuilder sb = new StringBuilder();
    // Example: a table named users gives "Table <b>users</b><br>", the type name capitalized.
    sb.append(StringUtil.capitalize(getTypeName())).append(" <b>").append(getName()).append("</b><br>");
    String comment = getComment();
    // A null or empty comment adds nothing, so the header then ends after the name.
    if (StringUtil.isNotEmpty(comment)) sb.append(comment).append("<br>");
    return sb;
  }

  /**
   * Adds to the documentation the part that is read without a connection ({@link AsyncDocGetter#beforeGet}); the part that
   * needs a connection to the database ({@link AsyncDocGetter#get}) is left to a documentation view that is open for a while.
   */
  protected void scheduleAsyncDocumentationUpdate(@NotNull StringBuilder sb, @NotNull AsyncDocGetter getter) {
    // Only beforeGet runs here, writing into sb. get, which needs a connection, is not called by
    // this method.
    getter.beforeGet(CharOut.Util.newSink(sb));
  }

  /**
   * Writes documentation that takes long to compute: {@link #get} over a connection, {@link #beforeGet} without one.
   */
  public interface AsyncDocGetter {
    void get(@NotNull CharOut out, @NotNull ConnectionProvider connection) throws Exception;

    default void beforeGet(@NotNull CharOut out) {
    }
  }
}
