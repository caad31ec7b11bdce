package com.intellij.lang.javascript.psi;

/**
 * A "with (o) ..." statement.
 */
public interface JSWithStatement extends JSStatement {
  /** The object in the parentheses. */
  JSExpression getExpression();
}
