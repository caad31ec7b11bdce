// Stand-in for the host IDE's platform: the live-template context "HTML text": the text content of a tag.
package com.intellij.codeInsight.template;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlText;

public final class HtmlTextContextType {
  private HtmlTextContextType() { }

  /** Whether the element is (in) a tag's text. */
  public static boolean isInContext(PsiElement element) {
    return element != null && PsiTreeUtil.getParentOfType(element, XmlText.class, false) != null;
  }
}
