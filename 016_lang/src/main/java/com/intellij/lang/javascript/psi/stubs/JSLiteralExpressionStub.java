package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.psi.stubs.StubElement;

/**
 * The stub of a literal expression (kept for the literals that frameworks index).
 */
public interface JSLiteralExpressionStub extends StubElement<JSLiteralExpression> {
}
