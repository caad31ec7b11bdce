package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSTypeEvaluationResult;
import org.jetbrains.annotations.Nullable;

/**
 * A type processor that gathers what it takes into an evaluation result.
 */
public interface JSTypeEvaluationProcessor extends JSTypeProcessor {
  /**
   * May be null; callers must handle a processor that holds no result.
   */
  @Nullable
  JSTypeEvaluationResult getResult();
}
