package org.jetbrains.plugins.less.psi.impl;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.plugins.less.psi.LessStatement;

/**
 * A detached ruleset call ("@rules();") or an extend statement ("&:extend(.a);").
 */
public class LessStatementImpl extends LessElementImpl implements LessStatement {
  /**
   * LessCompositeNodes makes this for both detached ruleset calls and extend statements.
   */
  public LessStatementImpl(IElementType type) {
    super(type);
  }
}
