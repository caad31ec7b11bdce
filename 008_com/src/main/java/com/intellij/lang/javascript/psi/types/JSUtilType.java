package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

/** A type of the language itself (any, literals, functions, arrays, the built-in named types), not declared in code. */
public interface JSUtilType extends JSType {
}
