package com.intellij.database.psi;

import com.intellij.database.model.DasUserDefinedType;

import org.jetbrains.annotations.Nullable;

/**
 * A user-defined type of a data source's model as an element.
 */
public interface DbCustomType extends DbElement, DasUserDefinedType {
  /**
   * The type this one is derived from (an object type's super type), or null.
   */
  @Nullable DbCustomType getSuperType();
}
