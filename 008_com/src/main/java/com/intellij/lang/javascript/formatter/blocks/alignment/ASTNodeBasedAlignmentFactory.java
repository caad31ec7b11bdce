package com.intellij.lang.javascript.formatter.blocks.alignment;

import com.intellij.formatting.Alignment;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives the alignment of a child block from its tree node; children given the same alignment start in one column.
 */
public interface ASTNodeBasedAlignmentFactory {
  /**
   * Null means the child is aligned with no other block.
   */
  @Nullable
  Alignment getAlignment(@NotNull ASTNode child);
}
