package org.jetbrains.plugins.less.psi.impl;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.plugins.less.psi.LessStatement;

/**
 * "@plugin "name";".
 */
public class LessPluginDeclaration extends LessElementImpl implements LessStatement {
  /**
   * LessCompositeNodes makes this; as a LessStatement, a comment before it can suppress
   * inspections.
   */
  public LessPluginDeclaration(IElementType type) {
    super(type);
  }
}
