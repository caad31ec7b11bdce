package com.intellij.sql.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public interface SqlCreateStatement extends SqlStatement {
  /**
   * The name of the object the statement creates.
   */
  @Nullable PsiElement getNameElement();
}
