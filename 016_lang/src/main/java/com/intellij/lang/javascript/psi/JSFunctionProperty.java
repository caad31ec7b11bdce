package com.intellij.lang.javascript.psi;

/**
 * A function that is also a property of an object literal (a method or an accessor).
 */
public interface JSFunctionProperty extends JSFunction, JSProperty {
}
