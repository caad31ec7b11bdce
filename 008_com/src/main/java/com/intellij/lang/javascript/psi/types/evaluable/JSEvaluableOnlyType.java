package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.types.JSEvaluableType;

/**
 * A type that has no meaning of its own, only as the result of evaluating it (the result of a call, of "new", of a
 * reference): it is always substituted before use.
 */
public interface JSEvaluableOnlyType extends JSEvaluableType {
}
