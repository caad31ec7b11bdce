package com.intellij.sql.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

/**
 * A statement that creates an object.
 */
public interface SqlCreateStatement extends SqlStatement {
  /**
   * May be null; subtypes narrow the element's type.
   */
  @Nullable PsiElement getNameElement();
}
