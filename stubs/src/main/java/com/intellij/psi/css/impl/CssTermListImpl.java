// Stand-in for the host IDE's CSS plug-in: a value: terms with their separators.
package com.intellij.psi.css.impl;

import com.intellij.psi.css.CssTerm;
import com.intellij.psi.css.CssTermList;
import com.intellij.psi.tree.IElementType;

public class CssTermListImpl extends CssElementImpl implements CssTermList {
  public CssTermListImpl(IElementType type) { super(type); }

  @Override
  public CssTerm[] getTerms() { return findChildrenByClass(CssTerm.class); }
}
