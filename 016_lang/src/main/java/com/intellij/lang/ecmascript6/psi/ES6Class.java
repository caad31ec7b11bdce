package com.intellij.lang.ecmascript6.psi;

/**
 * A class of ECMAScript 6 (declared, or written as an expression).
 */
public interface ES6Class extends com.intellij.lang.javascript.psi.ecmal4.JSClass {
}
