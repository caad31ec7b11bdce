package com.intellij.lang.javascript.psi.jsdoc.impl;

import com.intellij.lang.javascript.psi.impl.JSElementImpl;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagNamepath;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * The name-path a doc comment's tag names ("Point" of "@typedef {Object} Point").
 */
public class JSDocTagNamepathImpl extends JSElementImpl implements JSDocTagNamepath {
  public JSDocTagNamepathImpl(@NotNull IElementType elementType) {
    // The parser marks this for the first word after the type of a tag in its NAMEPATH_TAGS.
    super(elementType);
  }
}
