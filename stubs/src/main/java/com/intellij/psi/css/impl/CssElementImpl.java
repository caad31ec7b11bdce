// Stand-in for the host IDE's CSS plug-in: base of the CSS elements: a node that is its own element, with child lookups.
package com.intellij.psi.css.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.css.CssElement;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.tree.IElementType;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public class CssElementImpl extends CompositePsiElement implements CssElement {
  public CssElementImpl(IElementType type) { super(type); }

  /** The language of the style sheet the element is in (a dialect's file makes its CSS elements of the dialect). */
  @Override
  public com.intellij.lang.Language getLanguage() {
    com.intellij.lang.Language language = com.intellij.css.util.CssPsiUtil.getStylesheetLanguage(this);
    return language != null ? language : super.getLanguage();
  }

  /** The first child element of the class, or null. */
  public <T extends PsiElement> T findChildByClass(Class<T> aClass) { return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, aClass); }

  @SuppressWarnings("unchecked")
  public <T extends PsiElement> T[] findChildrenByClass(Class<T> aClass) {
    List<T> result = new ArrayList<>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) result.add(aClass.cast(child));
    }
    return result.toArray((T[])Array.newInstance(aClass, 0));
  }

  /** The element of the first child node of the type, or null. */
  public PsiElement findPsiChildByType(IElementType type) {
    ASTNode node = findChildByType(type);
    return node == null ? null : node.getPsi();
  }

  /** The references that reference contributors give for this element. */
  protected PsiReference[] getContributedReferences() {
    return com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry.getReferencesFromProviders(this);
  }
}
