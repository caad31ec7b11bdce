// Stand-in for the host IDE's CSS plug-in: the media query list of an @import or @media rule.
package com.intellij.psi.css.impl;

import com.intellij.psi.css.CssMediumList;
import com.intellij.psi.tree.IElementType;

public class CssMediumListImpl extends CssElementImpl implements CssMediumList {
  public CssMediumListImpl(IElementType type) { super(type); }
}
