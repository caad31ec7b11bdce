package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionExpression;

/**
 * The stub of a TypeScript function expression (or arrow function).
 */
public interface TypeScriptFunctionExpressionStub extends JSFunctionStubBase<TypeScriptFunctionExpression> {
}
