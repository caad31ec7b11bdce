package com.intellij.sql.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * An element that names an object: an identifier or a reference.
 */
public interface SqlNameElement extends SqlElement {
  String getName();

  /**
   * Returns the resulting element, which callers should use afterwards.
   */
  PsiElement setName(@NotNull String name);

  boolean isPlainIdentifier();

  boolean isQuotedIdentifier();
}
