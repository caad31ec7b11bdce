// Stand-in for the host IDE's CSS plug-in: one term of a value.
package com.intellij.psi.css.impl;

import com.intellij.psi.css.CssTerm;
import com.intellij.psi.tree.IElementType;

public class CssTermImpl extends CssElementImpl implements CssTerm {
  public CssTermImpl(IElementType type) { super(type); }
}
