package com.intellij.lang.javascript.inspections;

import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSReturnStatement;
import com.intellij.lang.javascript.psi.JSStatement;

import org.jetbrains.annotations.Nullable;

/**
 * Arrow functions whose block body could be an expression body: the block holds nothing but one return of a value.
 */
public class JSArrowFunctionBracesCanBeRemovedInspection {
  /** The value the block returns when a single "return value;" is all it holds; null for any other block (or none). */
  @Nullable
  public static JSExpression getSingleExpression(@Nullable JSBlockStatement block) {
    if (block == null) return null;
    JSStatement[] statements = block.getStatements();
    // A block with a second statement, or whose only statement is not a return, gives null, and so
    // does an empty block.
    if (statements.length != 1 || !(statements[0] instanceof JSReturnStatement)) return null;
    return ((JSReturnStatement)statements[0]).getExpression();
  }
}
