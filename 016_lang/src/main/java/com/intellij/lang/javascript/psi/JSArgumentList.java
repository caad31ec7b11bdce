package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.NotNull;

/**
 * The parenthesized arguments of a call.
 */
public interface JSArgumentList extends JSElement {
  @NotNull
  JSExpression[] getArguments();

  /** Whether an argument is spread ("...args"): the arguments' positions are then not known. */
  default boolean hasSpreadElement() {
    // Returns at the first spread; a call without arguments gives false.
    for (JSExpression argument : getArguments()) {
      if (argument instanceof JSSpreadExpression) return true;
    }
    return false;
  }
}
