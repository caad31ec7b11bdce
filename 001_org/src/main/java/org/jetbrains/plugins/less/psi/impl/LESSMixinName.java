package org.jetbrains.plugins.less.psi.impl;

import com.intellij.psi.tree.IElementType;

/**
 * The name of a mixin in its definition or call: ".name" or "#name".
 */
public class LESSMixinName extends LessElementImpl {
  /**
   * LessCompositeNodes makes this for the mixin name node type, in both definitions and calls.
   */
  public LESSMixinName(IElementType type) {
    super(type);
  }
}
