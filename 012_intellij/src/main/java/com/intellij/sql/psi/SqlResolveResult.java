package com.intellij.sql.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;

import org.jetbrains.annotations.Nullable;

/**
 * A result of resolving a reference: its target and what it was found through.
 */
public interface SqlResolveResult extends ResolveResult {
  /**
   * The element the target was found through, or null.
   */
  @Nullable PsiElement getQualifier();
}
