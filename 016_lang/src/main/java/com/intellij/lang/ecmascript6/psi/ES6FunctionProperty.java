package com.intellij.lang.ecmascript6.psi;

/**
 * A method written in an object literal ("{ m() {} }").
 */
public interface ES6FunctionProperty extends com.intellij.lang.javascript.psi.JSFunction, com.intellij.lang.javascript.psi.JSProperty {
}
