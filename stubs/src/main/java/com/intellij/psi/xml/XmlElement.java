// Stand-in for the host IDE's XML plug-in: an element of an XML or HTML tree (or of an element literal of another language).
package com.intellij.psi.xml;

import com.intellij.psi.PsiElement;

public interface XmlElement extends PsiElement {
  XmlElement[] EMPTY_ARRAY = new XmlElement[0];
}
