// Stand-in for the host IDE's XML plug-in: the reference of an attribute's name to the declaration its descriptor (from the tag's
// descriptor) names; renaming renames the attribute.
package com.intellij.psi.impl.source.xml;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTokenType;
import com.intellij.xml.XmlAttributeDescriptor;

public class XmlAttributeReference implements PsiReference {
  private final XmlAttributeImpl myAttribute;

  public XmlAttributeReference(XmlAttributeImpl attribute) {
    myAttribute = attribute;
  }

  @Override
  public XmlAttribute getElement() { return myAttribute; }

  @Override
  public TextRange getRangeInElement() {
    ASTNode name = myAttribute.getNode().findChildByType(XmlTokenType.XML_NAME);
    if (name == null) return new TextRange(0, 0);
    int start = name.getStartOffset() - myAttribute.getTextRange().getStartOffset();
    return new TextRange(start, start + name.getTextLength());
  }

  @Override
  public PsiElement resolve() {
    XmlAttributeDescriptor descriptor = myAttribute.getDescriptor();
    return descriptor == null ? null : descriptor.getDeclaration();
  }

  @Override
  public String getCanonicalText() { return myAttribute.getName(); }

  @Override
  public PsiElement handleElementRename(String newElementName) { return myAttribute.setName(newElementName); }

  @Override
  public PsiElement bindToElement(PsiElement element) { return myAttribute; }

  @Override
  public boolean isReferenceTo(PsiElement element) { return element != null && element == resolve(); }

  @Override
  public boolean isSoft() { return true; }
}
