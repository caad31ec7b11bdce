// Stand-in for the host IDE's CSS plug-in: an at-rule (@media, @page, @keyframes, ... and unknown ones).
package com.intellij.psi.css.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.css.CssAtRule;
import com.intellij.psi.tree.IElementType;

public class CssAtRuleImpl extends CssElementImpl implements CssAtRule {
  public CssAtRuleImpl(IElementType type) { super(type); }

  @Override
  public String getName() {
    ASTNode keyword = findChildByType(CssElementTypes.AT_KEYWORDS);
    return keyword == null ? "" : keyword.getText().substring(1);
  }
}
