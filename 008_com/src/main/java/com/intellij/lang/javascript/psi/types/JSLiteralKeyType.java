package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.psi.ResolveResult;

import org.jetbrains.annotations.NotNull;

/** A string literal type that is a key of another type (a property name of it): it resolves to the property. */
public interface JSLiteralKeyType extends JSType {
  /** The properties the key names. */
  @NotNull
  ResolveResult[] resolveKey();
}
