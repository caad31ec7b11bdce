package com.intellij.lang.javascript;

import org.jetbrains.annotations.NotNull;

/**
 * The type of a token that stands for "=" in a dialect's own syntax; such tokens count as assignment
 * operations.
 */
public class JSEqualElementType extends JSTokenType {
  /**
   * Built like any JSTokenType, so the token's language is JavaScript whichever dialect's lexer
   * gives it.
   */
  public JSEqualElementType(@NotNull String debugName) {
    super(debugName);
  }
}
