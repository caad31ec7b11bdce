package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSDestructuringArrayRestElement;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * The rest element "...r" of a pattern: it takes what the other elements leave.
 */
public class JSDestructuringArrayRestElementImpl extends JSDestructuringElementImpl implements JSDestructuringArrayRestElement {
  /**
   * This type adds no behaviour of its own; array patterns leave it out of their element lists by
   * its interface.
   */
  public JSDestructuringArrayRestElementImpl(@NotNull IElementType elementType) {
    super(elementType);
  }
}
