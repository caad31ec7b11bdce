// Stand-in for the host IDE's CSS plug-in: a function call in a value: its name and argument list.
package com.intellij.psi.css.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.css.CssFunction;
import com.intellij.psi.tree.IElementType;

public class CssFunctionImpl extends CssElementImpl implements CssFunction {
  public CssFunctionImpl(IElementType type) { super(type); }

  @Override
  public String getName() {
    PsiElement name = findPsiChildByType(CssElementTypes.CSS_FUNCTION_TOKEN);
    return name == null ? "" : name.getText();
  }

  /** The references that reference contributors give the call (to the function it calls, in a dialect). */
  @Override
  public PsiReference[] getReferences() { return getContributedReferences(); }
}
