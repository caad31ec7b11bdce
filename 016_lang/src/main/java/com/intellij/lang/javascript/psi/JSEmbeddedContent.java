package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * JavaScript embedded in another language's file.
 */
public interface JSEmbeddedContent extends JSExecutionScope, JSStatementsRange {
  /**
   * The node type the embedded content is parsed as.
   */
  @NotNull
  com.intellij.psi.tree.IElementType getElementType();
}
