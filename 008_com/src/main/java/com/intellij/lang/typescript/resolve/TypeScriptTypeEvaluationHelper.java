package com.intellij.lang.typescript.resolve;

import com.intellij.lang.javascript.psi.resolve.JSTypeEvaluationHelper;

/**
 * The type evaluation helper of TypeScript, shared by its type evaluators.
 */
public class TypeScriptTypeEvaluationHelper extends JSTypeEvaluationHelper {
  /**
   * The one instance that the TypeScript type evaluators share.
   */
  public static final TypeScriptTypeEvaluationHelper INSTANCE = new TypeScriptTypeEvaluationHelper();
}
