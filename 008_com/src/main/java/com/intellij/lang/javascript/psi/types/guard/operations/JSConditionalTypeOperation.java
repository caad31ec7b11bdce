package com.intellij.lang.javascript.psi.types.guard.operations;

import org.jetbrains.annotations.NotNull;

/**
 * A narrowing by a condition. The two branches of the same condition, merged again, narrow nothing.
 */
public interface JSConditionalTypeOperation extends JSTypeOperation {
  /**
   * Whether the other operation is the same condition assumed the other way, on the same previous operation.
   */
  boolean isInverse(@NotNull JSTypeOperation other);

  /**
   * What the merge of this operation and its inverse comes to: the previous operation.
   */
  @NotNull
  JSTypeOperation mergeCondition();
}
