package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

/** A type that is known only through code (an expression, a call) and is evaluated from it when substituted. */
public interface JSCodeBasedType extends JSType {
}
