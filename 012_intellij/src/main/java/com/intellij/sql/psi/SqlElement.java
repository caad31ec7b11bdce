package com.intellij.sql.psi;

import com.intellij.psi.NavigatablePsiElement;

/**
 * An element of an SQL tree.
 */
public interface SqlElement extends NavigatablePsiElement {
  /**
   * Lets SqlVisitor subclasses, such as the inspection visitors, handle each element by its SQL
   * type.
   */
  void accept(SqlVisitor visitor);
}
