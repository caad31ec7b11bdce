package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A statement that names a label (break, continue).
 */
public interface JSStatementWithLabelReference extends JSStatement {
  @Nullable
  String getLabel();
}
