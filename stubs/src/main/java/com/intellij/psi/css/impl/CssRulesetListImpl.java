// Stand-in for the host IDE's CSS plug-in: the list of rulesets and at-rules of a style sheet.
package com.intellij.psi.css.impl;

import com.intellij.psi.css.CssRulesetList;
import com.intellij.psi.tree.IElementType;

public class CssRulesetListImpl extends CssElementImpl implements CssRulesetList {
  public CssRulesetListImpl(IElementType type) { super(type); }
}
