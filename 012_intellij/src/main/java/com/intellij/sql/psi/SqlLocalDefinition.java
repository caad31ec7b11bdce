package com.intellij.sql.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

/**
 * A definition visible only in a part of the file (a variable, a label, a cursor).
 */
public interface SqlLocalDefinition extends SqlDefinition {
  /**
   * The element bounding where the definition is visible, or null.
   */
  @Nullable PsiElement getDefinitionScope();
}
