// Stand-in for the host IDE's CSS plug-in: an @import rule.
package com.intellij.psi.css.impl;

import com.intellij.psi.css.CssFunction;
import com.intellij.psi.css.CssImport;
import com.intellij.psi.css.CssMediumList;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.tree.IElementType;

public class CssImportImpl extends CssAtRuleImpl implements CssImport {
  public CssImportImpl(IElementType type) { super(type); }

  @Override
  public CssMediumList getMediumList() { return findChildByClass(CssMediumList.class); }

  @Override
  public CssFunction getSupports() {
    for (CssFunction function : PsiTreeUtil.findChildrenOfType(this, CssFunction.class)) {
      if ("supports".equalsIgnoreCase(function.getName())) return function;
    }
    return null;
  }
}
