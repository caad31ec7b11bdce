// Stand-in for the host IDE's CSS plug-in: a string; reference contributors give its references (file paths and the like).
package com.intellij.psi.css.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.css.CssString;
import com.intellij.psi.tree.IElementType;

public class CssStringImpl extends CssElementImpl implements CssString {
  public CssStringImpl(IElementType type) { super(type); }

  @Override
  public String getValue() {
    PsiElement token = findPsiChildByType(CssElementTypes.CSS_STRING_TOKEN);
    return token == null ? "" : unquote(token.getText());
  }

  static String unquote(String text) {
    if (text.isEmpty()) return text;
    char quote = text.charAt(0);
    if (quote != '"' && quote != '\'') return text;
    int end = text.length() > 1 && text.charAt(text.length() - 1) == quote ? text.length() - 1 : text.length();
    return text.substring(1, end);
  }

  @Override
  public PsiReference[] getReferences() { return getContributedReferences(); }

  @Override
  public PsiReference getReference() {
    PsiReference[] references = getReferences();
    return references.length == 0 ? null : references[0];
  }
}
