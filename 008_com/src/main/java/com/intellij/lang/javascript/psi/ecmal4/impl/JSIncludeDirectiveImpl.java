package com.intellij.lang.javascript.psi.ecmal4.impl;

import com.intellij.lang.javascript.psi.impl.JSStatementImpl;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * ActionScript's "include "file.as";": the named file's text stands in its place.
 */
public class JSIncludeDirectiveImpl extends JSStatementImpl {
  /**
   * Adds no accessors; the node only marks the directive in the tree.
   */
  public JSIncludeDirectiveImpl(@NotNull IElementType elementType) {
    super(elementType);
  }
}
