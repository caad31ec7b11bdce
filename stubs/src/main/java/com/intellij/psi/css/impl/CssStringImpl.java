// Stand-in for the host IDE's CSS plug-in: a string; reference contributors give its references (file paths and the like).
package com.intellij.psi.css.impl;

import com.intellij.psi.PsiReference;
import com.intellij.psi.css.CssString;
import com.intellij.psi.tree.IElementType;

public class CssStringImpl extends CssElementImpl implements CssString {
  public CssStringImpl(IElementType type) { super(type); }

  @Override
  public String getValue() {
    String text = getText();
    return text.length() >= 2 && (text.charAt(0) == '"' || text.charAt(0) == '\'') && text.charAt(text.length() - 1) == text.charAt(0)
           ? text.substring(1, text.length() - 1) : text;
  }

  @Override
  public PsiReference[] getReferences() { return getContributedReferences(); }

  @Override
  public PsiReference getReference() {
    PsiReference[] references = getReferences();
    return references.length == 0 ? null : references[0];
  }
}
