package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSFunction;

/**
 * The stub of a function.
 */
public interface JSFunctionStub<T extends JSFunction> extends JSFunctionStubBase<T> {
}
