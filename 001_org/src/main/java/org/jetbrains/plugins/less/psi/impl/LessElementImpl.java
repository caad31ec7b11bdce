package org.jetbrains.plugins.less.psi.impl;

import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.plugins.less.psi.LessElement;

/**
 * A LESS element that is its own node.
 */
public class LessElementImpl extends CompositePsiElement implements LessElement {
  /**
   * Base of LESS composite nodes; subclasses only mark the node's kind.
   */
  public LessElementImpl(IElementType type) {
    super(type);
  }
}
