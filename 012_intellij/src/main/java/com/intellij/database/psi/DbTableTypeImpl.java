package com.intellij.database.psi;

import com.intellij.database.model.DasUserDefinedType;

import org.jetbrains.annotations.NotNull;

/**
 * The element of a table type (a user-defined type that is a table) of a data source's model.
 */
public class DbTableTypeImpl extends DbCustomTypeImpl {
  /**
   * Behaves as any custom type; the class only marks it as a table type.
   */
  public DbTableTypeImpl(@NotNull DbElement parent, @NotNull DasUserDefinedType delegate) {
    super(parent, delegate);
  }
}
