package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.psi.stubs.StubElement;

/**
 * The stub of an object literal (kept where frameworks read object literals from stubs).
 */
public interface JSObjectLiteralExpressionStub extends StubElement<JSObjectLiteralExpression> {
}
