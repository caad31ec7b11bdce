// Stand-in for the host IDE's CSS plug-in: a block in braces: declarations, nested rulesets and at-rules.
package com.intellij.psi.css.impl;

import com.intellij.psi.css.CssBlock;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.tree.IElementType;

public class CssBlockImpl extends CssElementImpl implements CssBlock {
  public CssBlockImpl(IElementType type) { super(type); }

  @Override
  public CssDeclaration[] getDeclarations() { return findChildrenByClass(CssDeclaration.class); }
}
