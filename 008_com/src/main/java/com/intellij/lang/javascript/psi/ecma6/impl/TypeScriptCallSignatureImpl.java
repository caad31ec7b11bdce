package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCallSignature;
import com.intellij.lang.javascript.psi.types.TypeScriptTypeParser;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * A call signature "(a: T): R" or a construct signature "new (a: T): R" of an object type or interface.
 */
public class TypeScriptCallSignatureImpl extends TypeScriptFunctionSignatureImpl implements TypeScriptCallSignature {
  public TypeScriptCallSignatureImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Override
  public boolean hasNew() {
    // Uses the same test as the base class: a "new" token among the direct children.
    return isConstructSignature();
  }

  @NotNull
  @Override
  public JSFunctionType getFunctionType() {
    // The function type is built afresh from the tree on each call. Nothing is cached here.
    return TypeScriptTypeParser.buildFunctionType(this);
  }

  @Override
  public String toString() {
    return "TypeScriptCallSignature";
  }
}
