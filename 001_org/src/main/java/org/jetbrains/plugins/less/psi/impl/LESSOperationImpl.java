package org.jetbrains.plugins.less.psi.impl;

import com.intellij.psi.tree.IElementType;

/**
 * An operation in a value ("@a + 2px", "(@b / 2)"), which LESS computes.
 */
public class LESSOperationImpl extends LessElementImpl {
  /**
   * LessCompositeNodes makes this for the operation node type; it has no behaviour of its own.
   */
  public LESSOperationImpl(IElementType type) {
    super(type);
  }
}
