// Stand-in for the host IDE's CSS plug-in: a ruleset: a selector list and a block.
package com.intellij.psi.css.impl;

import com.intellij.psi.css.CssRuleset;
import com.intellij.psi.css.CssSelectorList;
import com.intellij.psi.tree.IElementType;

public class CssRulesetImpl extends CssElementImpl implements CssRuleset {
  public CssRulesetImpl(IElementType type) { super(type); }

  @Override
  public CssSelectorList getSelectorList() { return findChildByClass(CssSelectorList.class); }
}
