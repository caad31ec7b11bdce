package com.intellij.lang.javascript.psi.resolve.context;

/**
 * What type evaluation applies to the type it finds: a call, a "new", a property access, an array element of a
 * destructuring pattern, ... Evaluation keeps these on a stack (JSEvaluateContext) and applies the top one.
 */
public interface JSApplyContextElement {
}
