package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.impl.JSVarStatementImpl;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * A class body's field statement: its modifiers (attribute list) and the field it declares.
 */
public class ES6FieldStatementImpl extends JSVarStatementImpl implements JSAttributeListOwner {
  /**
   * Only JSAttributeListOwner is added to the var statement, with no code of its own.
   */
  public ES6FieldStatementImpl(@NotNull IElementType elementType) {
    super(elementType);
  }
}
