// Stand-in for the host IDE's CSS plug-in: a url(...) term; reference contributors give its references.
package com.intellij.psi.css.impl;

import com.intellij.psi.PsiReference;
import com.intellij.psi.css.CssUri;
import com.intellij.psi.tree.IElementType;

public class CssUriImpl extends CssElementImpl implements CssUri {
  public CssUriImpl(IElementType type) { super(type); }

  @Override
  public PsiReference[] getReferences() { return getContributedReferences(); }

  @Override
  public PsiReference getReference() {
    PsiReference[] references = getReferences();
    return references.length == 0 ? null : references[0];
  }
}
