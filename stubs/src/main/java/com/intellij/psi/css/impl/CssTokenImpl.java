// Stand-in for the host IDE's CSS plug-in: a token of a style sheet; reference contributors may give it references (a name in a
// selector, for one).
package com.intellij.psi.css.impl;

import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;

public class CssTokenImpl extends LeafPsiElement {
  public CssTokenImpl(IElementType type, CharSequence text) { super(type, text); }

  /** The language of the style sheet the token is in (a dialect's file makes its CSS tokens of the dialect). */
  @Override
  public com.intellij.lang.Language getLanguage() {
    com.intellij.lang.Language language = com.intellij.css.util.CssPsiUtil.getStylesheetLanguage(this);
    return language != null ? language : super.getLanguage();
  }

  @Override
  public PsiReference[] getReferences() { return ReferenceProvidersRegistry.getReferencesFromProviders(this); }

  @Override
  public PsiReference getReference() {
    PsiReference[] references = getReferences();
    return references.length == 0 ? null : references[0];
  }
}
