package org.jetbrains.plugins.less.psi.impl;

import com.intellij.psi.tree.IElementType;

/**
 * "@{name}" in a selector, property name or at-rule: its variable has the bare name.
 */
public class LessVariableInterpolationImpl extends LessElementImpl {
  /**
   * LessCompositeNodes makes this for the interpolation node type.
   */
  public LessVariableInterpolationImpl(IElementType type) {
    super(type);
  }
}
