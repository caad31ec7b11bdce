package com.intellij.lang.javascript.psi;

/**
 * The expected-type evaluator of TypeScript.
 */
public class TypeScriptExpectedTypeEvaluator extends ExpectedTypeEvaluator {
  public TypeScriptExpectedTypeEvaluator(JSExpression parent, JSExpectedTypeKind expectedTypeKind) {
    // It adds no behaviour of its own; every evaluation is ExpectedTypeEvaluator's.
    super(parent, expectedTypeKind);
  }
}
