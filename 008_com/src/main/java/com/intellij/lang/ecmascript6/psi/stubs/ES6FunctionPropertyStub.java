package com.intellij.lang.ecmascript6.psi.stubs;

import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.stubs.JSFunctionStub;

/**
 * The stub of a method or accessor of an object literal ("{ m() {} }").
 */
public interface ES6FunctionPropertyStub extends JSFunctionStub<JSFunction> {
}
