// Stand-in for the host IDE's CSS plug-in: one selector: simple selectors joined by combinators.
package com.intellij.psi.css.impl;

import com.intellij.psi.css.CssSelector;
import com.intellij.psi.css.CssSimpleSelector;
import com.intellij.psi.tree.IElementType;

public class CssSelectorImpl extends CssElementImpl implements CssSelector {
  public CssSelectorImpl(IElementType type) { super(type); }

  @Override
  public CssSimpleSelector[] getSimpleSelectors() { return findChildrenByClass(CssSimpleSelector.class); }
}
