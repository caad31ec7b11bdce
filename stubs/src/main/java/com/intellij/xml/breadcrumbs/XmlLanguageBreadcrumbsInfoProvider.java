// Stand-in for the host IDE's XML plug-in: the breadcrumbs of XML tags: a tag's crumb is its name, its tooltip the start tag as written.
package com.intellij.xml.breadcrumbs;

import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlTag;

public final class XmlLanguageBreadcrumbsInfoProvider {
  private XmlLanguageBreadcrumbsInfoProvider() { }

  /** A tag's name (empty for no tag or a tag without one). */
  public static String getInfo(PsiElement element) {
    String name = element instanceof XmlTag ? ((XmlTag)element).getName() : null;
    return name != null ? name : "";
  }

  /** The tag's start tag as written, up to its first ">". */
  public static String getTooltip(XmlTag tag) {
    String text = tag.getText();
    int end = text.indexOf('>');
    return end >= 0 ? text.substring(0, end + 1) : text;
  }
}
