package com.intellij.lang.javascript.highlighting;

/** How an inserted type guard surrounds the checked expression: an if statement or a conditional expression. */
public enum TypeGuardSurroundKind {
  /**
   * IfStatement puts the guard into a statement; Ternary keeps the result an expression.
   */
  IfStatement, Ternary
}
