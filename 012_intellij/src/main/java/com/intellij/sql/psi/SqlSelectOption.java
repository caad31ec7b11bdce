package com.intellij.sql.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An option of SELECT before its items: DISTINCT [ON (...)], ALL, TOP n.
 */
public interface SqlSelectOption extends SqlCompositeElement {
  /**
   * The option's words as written, e.g. "DISTINCT ON".
   */
  @NotNull String getOptionName();

  /**
   * The clause the option holds, if any.
   */
  @Nullable SqlClause getClause();
}
