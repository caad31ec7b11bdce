// Stand-in for the host IDE's CSS plug-in: a simple selector: an element name and its class, id, attribute and pseudo suffixes.
package com.intellij.psi.css.impl;

import com.intellij.psi.css.CssSelectorSuffix;
import com.intellij.psi.css.CssSimpleSelector;
import com.intellij.psi.tree.IElementType;

public class CssSimpleSelectorImpl extends CssElementImpl implements CssSimpleSelector {
  public CssSimpleSelectorImpl(IElementType type) { super(type); }

  @Override
  public CssSelectorSuffix[] getSelectorSuffixes() { return findChildrenByClass(CssSelectorSuffix.class); }
}
