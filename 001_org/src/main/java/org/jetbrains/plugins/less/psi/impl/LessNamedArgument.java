package org.jetbrains.plugins.less.psi.impl;

import com.intellij.psi.tree.IElementType;

/**
 * A named argument of a mixin call: "@name: value".
 */
public class LessNamedArgument extends LessElementImpl {
  /**
   * LessCompositeNodes makes this for the named argument node type in a mixin call.
   */
  public LessNamedArgument(IElementType type) {
    super(type);
  }
}
