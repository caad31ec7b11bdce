// Stand-in for the host IDE's CSS plug-in: the comma-separated selectors of a ruleset.
package com.intellij.psi.css.impl;

import com.intellij.psi.css.CssSelector;
import com.intellij.psi.css.CssSelectorList;
import com.intellij.psi.tree.IElementType;

public class CssSelectorListImpl extends CssElementImpl implements CssSelectorList {
  public CssSelectorListImpl(IElementType type) { super(type); }

  @Override
  public CssSelector[] getSelectors() { return findChildrenByClass(CssSelector.class); }
}
