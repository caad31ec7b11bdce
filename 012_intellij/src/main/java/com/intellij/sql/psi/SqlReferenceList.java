package com.intellij.sql.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * References separated by commas.
 */
public interface SqlReferenceList extends SqlCompositeElement {
  /**
   * Never null; empty when the list holds no references.
   */
  @NotNull List<SqlReferenceExpression> getReferenceList();
}
