package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.psi.stubs.StubElement;

/**
 * The stub of an assignment; its child is the stub of the defined name ("a.b = ...").
 */
public interface JSAssignmentExpressionStub extends StubElement<JSAssignmentExpression> {
}
