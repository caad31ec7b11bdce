package com.intellij.lang.javascript.psi.resolve.processors;

import com.intellij.psi.PsiElement;

/**
 * A processor that also takes declarations which match the name but cannot be used as they are (not exported, not
 * imported): candidates, with the message key of the problem.
 */
public interface JSCandidateResultProcessor {
  /**
   * messageKey names the problem that makes element only a candidate rather than a result.
   */
  void executeCandidateResult(PsiElement element, String messageKey);
}
