package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.ecmascript6.psi.ES6FunctionProperty;

/**
 * A method or accessor of an object literal in TypeScript ("{ m<T>(a: T): T { ... } }").
 */
public interface TypeScriptFunctionProperty extends TypeScriptFunction, ES6FunctionProperty {
}
