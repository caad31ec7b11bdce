package com.intellij.sql.psi;

import com.intellij.openapi.util.TextRange;

import org.jetbrains.annotations.NotNull;

/**
 * An identifier (plain or quoted).
 */
public interface SqlIdentifier extends SqlNameElement, SqlPrefixedElement {
  /**
   * Declared never null, unlike the nullable getters elsewhere.
   */
  @NotNull TextRange getNameRange();
}
