package com.intellij.lang.javascript.psi.resolve.accessibility;

import com.intellij.lang.javascript.psi.resolve.AccessibilityProcessingHandler;
import com.intellij.lang.javascript.psi.resolve.SinkResolveProcessor;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One rule of who may use a declaration from where.
 */
public interface JSAccessibilityChecker {
  /** Whether the rule applies to the resolve. */
  boolean isAvailable(@NotNull AccessibilityProcessingHandler handler, @NotNull SinkResolveProcessor<?> processor);

  /** The message key of the problem of using the element from the place; null when it may be used. */
  @Nullable
  String check(@Nullable PsiElement place, @NotNull PsiElement element);
}
