package org.jetbrains.plugins.less.psi.impl;

import com.intellij.psi.tree.IElementType;

/**
 * The guard of a mixin or ruleset: "when (cond) and (cond), not (cond)".
 */
public class LESSGuardImpl extends LessElementImpl {
  /**
   * LessCompositeNodes makes this for the guard node type; it has no behaviour of its own.
   */
  public LESSGuardImpl(IElementType type) {
    super(type);
  }
}
