package com.intellij.sql.psi.impl;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * Raw input in a script (the data lines of COPY ... FROM STDIN), a text another language may be injected into.
 */
public class SqlInjectableRawInput extends SqlCompositeElementImpl {
  /**
   * Adds nothing to SqlCompositeElementImpl. The class alone marks the raw text.
   */
  public SqlInjectableRawInput(@NotNull IElementType type) {
    super(type);
  }
}
