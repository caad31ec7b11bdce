package com.intellij.lang.javascript.psi.ecma6;

/**
 * A class-like declaration of TypeScript (a class or an interface).
 */
public interface TypeScriptInterfaceClass extends com.intellij.lang.javascript.psi.ecmal4.JSClass {
}
