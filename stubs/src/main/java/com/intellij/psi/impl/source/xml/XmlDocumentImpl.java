// Stand-in for the host IDE's XML plug-in: the content of an XML or HTML file.
package com.intellij.psi.impl.source.xml;

import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.XmlDocument;
import com.intellij.psi.xml.XmlTag;

public class XmlDocumentImpl extends CompositePsiElement implements XmlDocument {
  public XmlDocumentImpl(IElementType type) { super(type); }

  @Override
  public XmlTag getRootTag() {
    for (PsiElement child : getChildren()) if (child instanceof XmlTag) return (XmlTag)child;
    return null;
  }
}
