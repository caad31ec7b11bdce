package com.intellij.sql.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A table that inherits columns from other tables.
 */
public interface SqlInheritedTableDefinition extends SqlTableDefinition {
  Object @NotNull [] getInheritanceMethods();

  /**
   * The tables inherited through one of getInheritanceMethods' methods.
   */
  @NotNull List<SqlReferenceExpression> getAncestors(@NotNull Object method);
}
