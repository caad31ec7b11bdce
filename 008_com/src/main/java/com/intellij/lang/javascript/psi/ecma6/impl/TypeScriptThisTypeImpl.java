package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptThisType;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * The written type "this".
 */
public class TypeScriptThisTypeImpl extends TypeScriptTypeImpl implements TypeScriptThisType {
  /**
   * The builder turns this node kind into a JSThisType.
   */
  public TypeScriptThisTypeImpl(@NotNull IElementType elementType) {
    super(elementType);
  }
}
