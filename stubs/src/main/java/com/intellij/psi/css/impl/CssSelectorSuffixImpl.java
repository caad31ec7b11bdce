// Stand-in for the host IDE's CSS plug-in: a suffix of a simple selector (a class, id, attribute or pseudo selector).
package com.intellij.psi.css.impl;

import com.intellij.psi.css.CssSelectorSuffix;
import com.intellij.psi.tree.IElementType;

public class CssSelectorSuffixImpl extends CssElementImpl implements CssSelectorSuffix {
  public CssSelectorSuffixImpl(IElementType type) { super(type); }
}
