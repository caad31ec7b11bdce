// Stand-in for the host IDE's XML plug-in: an XML or HTML file.
package com.intellij.psi.xml;

import com.intellij.psi.PsiFile;

public interface XmlFile extends PsiFile, XmlElement {
  XmlDocument getDocument();
  default XmlTag getRootTag() { XmlDocument document = getDocument(); return document == null ? null : document.getRootTag(); }
}
