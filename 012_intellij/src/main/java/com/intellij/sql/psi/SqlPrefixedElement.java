package com.intellij.sql.psi;

import org.jetbrains.annotations.Nullable;

/**
 * An element whose name carries a prefix (a variable's @, a parameter's :).
 */
public interface SqlPrefixedElement extends SqlElement {
  /**
   * The prefix written before the name, or null.
   */
  @Nullable String getNamePrefix();
}
