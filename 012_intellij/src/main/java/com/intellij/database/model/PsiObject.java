package com.intellij.database.model;

import com.intellij.psi.PsiNamedElement;

/**
 * A database object that is an element too: a definition in SQL text or an object of a data
 * source's model.
 */
public interface PsiObject extends DasObject, PsiNamedElement {
  /**
   * Whether the object's name is written quoted where it is defined.
   */
  default boolean isNameQuoted() {
    // Default for objects that keep no quoting; objects that do must override.
    return false;
  }

  /**
   * The data source the object belongs to, or null for an object of SQL text.
   */
  default DasDataSource getDataSource() {
    // Null by default, which is what SQL text objects need.
    return null;
  }
}
