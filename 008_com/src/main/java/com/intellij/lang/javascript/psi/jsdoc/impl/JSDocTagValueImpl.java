package com.intellij.lang.javascript.psi.jsdoc.impl;

import com.intellij.lang.javascript.psi.impl.JSElementImpl;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagValue;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * The value of a doc comment's tag (the parameter's name after "@param {type}", what "@see" points at).
 */
public class JSDocTagValueImpl extends JSElementImpl implements JSDocTagValue {
  public JSDocTagValueImpl(@NotNull IElementType elementType) {
    // The parser marks this for the first word after the type of any tag not in NAMEPATH_TAGS.
    super(elementType);
  }
}
