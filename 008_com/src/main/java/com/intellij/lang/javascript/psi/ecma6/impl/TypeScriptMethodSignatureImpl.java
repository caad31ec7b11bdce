package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionSignature;
import com.intellij.lang.javascript.psi.types.TypeScriptTypeParser;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * A method signature of an object type or interface ("m(a: T): R"), and Flow's "declare function f(): R".
 */
public class TypeScriptMethodSignatureImpl extends TypeScriptFunctionSignatureImpl implements TypeScriptFunctionSignature {
  public TypeScriptMethodSignatureImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  /** The function type the signature declares. */
  @NotNull
  @Override
  public JSType getJSType() {
    // Built by the type parser from this signature, not by TypeScriptTypeBuilder.
    return TypeScriptTypeParser.buildFunctionType(this);
  }

  @Override
  public String toString() {
    // Reports the same name as a plain function signature, so both print alike.
    return "TypeScriptFunctionSignature";
  }
}
