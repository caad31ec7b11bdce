package com.intellij.database.psi;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.PsiObject;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.JBIterable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An object of a data source's model as an element (for resolve, completion, navigation).
 */
public interface DbElement extends PsiObject {
  /**
   * Shared empty array. Being empty, it cannot be changed.
   */
  DbElement[] EMPTY_ARRAY = new DbElement[0];

  @NotNull DbDataSource getDataSource();

  /**
   * The model object this element stands for.
   */
  @NotNull Object getDelegate();

  @Override
  @Nullable DbElement getDasParent();

  @Override
  @NotNull JBIterable<? extends DbElement> getDasChildren(@Nullable ObjectKind kind);

  /**
   * The file that holds the object (none for an object that lives only in a data source's model).
   */
  default @Nullable VirtualFile getVirtualFile() {
    return null;
  }

  /**
   * The kind's name as the data source's DBMS calls it.
   */
  default @NotNull String getTypeName() {
    // The default uses the kind's code as it is. Elements override this to use the DBMS's own
    // word.
    return getKind().code();
  }

  static @Nullable DasObject getDasObject(@Nullable Object element) {
    // Accepts either an element or a model object. Anything that is not, or does not wrap, a
    // DasObject gives null.
    Object o = element instanceof DbElement ? ((DbElement)element).getDelegate() : element;
    return o instanceof DasObject ? (DasObject)o : null;
  }
}
