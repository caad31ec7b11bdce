// Stand-in for the host IDE's CSS plug-in: element helpers of style sheets.
package com.intellij.css.util;

import com.intellij.lang.Language;
import com.intellij.lang.css.CSSLanguage;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class CssPsiUtil {
  private CssPsiUtil() { }

  /** The language of the style sheet the element is in (CSS or a dialect of it), or null outside style sheets. */
  public static Language getStylesheetLanguage(PsiElement element) {
    PsiFile file = element == null ? null : element.getContainingFile();
    Language language = file == null ? null : file.getLanguage();
    return language != null && language.isKindOf(CSSLanguage.INSTANCE) ? language : null;
  }

  /** The first term of a term list, going down into terms that hold a term list; another element is itself. */
  public static PsiElement getFirstDeepestTerm(PsiElement element) {
    if (element instanceof com.intellij.psi.css.CssTermList) {
      PsiElement child = element.getFirstChild();
      while (child != null && !(child instanceof com.intellij.psi.css.CssTerm)) child = child.getNextSibling();
      return child == null ? null : getFirstDeepestTerm(child);
    }
    if (element instanceof com.intellij.psi.css.CssTerm && element.getFirstChild() instanceof com.intellij.psi.css.CssTermList) {
      return getFirstDeepestTerm(element.getFirstChild());
    }
    return element;
  }

  /** The last term of a term list, going down into terms that hold a term list; another element is itself. */
  public static PsiElement getLastDeepestTerm(PsiElement element) {
    if (element instanceof com.intellij.psi.css.CssTermList) {
      PsiElement child = element.getLastChild();
      while (child != null && !(child instanceof com.intellij.psi.css.CssTerm)) child = child.getPrevSibling();
      return child == null ? null : getLastDeepestTerm(child);
    }
    if (element instanceof com.intellij.psi.css.CssTerm && element.getLastChild() instanceof com.intellij.psi.css.CssTermList) {
      return getLastDeepestTerm(element.getLastChild());
    }
    return element;
  }
}
