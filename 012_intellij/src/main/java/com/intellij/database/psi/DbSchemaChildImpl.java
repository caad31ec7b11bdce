package com.intellij.database.psi;

import com.intellij.database.model.DasSchemaChild;

import org.jetbrains.annotations.NotNull;

/**
 * The element of another object of a schema (a sequence, ...) of a data source's model.
 */
public class DbSchemaChildImpl extends DbElementImpl<DasSchemaChild, DbElement> {
  /**
   * Covers schema objects without an element class of their own, such as sequences.
   */
  public DbSchemaChildImpl(@NotNull DbElement parent, @NotNull DasSchemaChild delegate) {
    super(parent, delegate);
  }
}
