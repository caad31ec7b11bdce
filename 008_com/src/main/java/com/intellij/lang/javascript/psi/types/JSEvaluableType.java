package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

/** A type computed when needed (indexed access, mapped and typeof types, ...): substitute() evaluates it. */
public interface JSEvaluableType extends JSType {
}
