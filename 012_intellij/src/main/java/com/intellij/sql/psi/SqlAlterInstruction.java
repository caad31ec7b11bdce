package com.intellij.sql.psi;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.Nullable;

/**
 * One change an ALTER statement makes (ADD, DROP, RENAME, ...).
 */
public interface SqlAlterInstruction extends SqlCompositeElement {
  /**
   * May be null; check it before comparing token types.
   */
  @Nullable IElementType getInstructionType();
}
