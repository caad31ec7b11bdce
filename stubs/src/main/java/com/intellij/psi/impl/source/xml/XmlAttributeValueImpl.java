// Stand-in for the host IDE's XML plug-in: an attribute's value with its quotes.
package com.intellij.psi.impl.source.xml;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlTokenType;

public class XmlAttributeValueImpl extends CompositePsiElement implements XmlAttributeValue {
  public XmlAttributeValueImpl(IElementType type) { super(type); }

  /** All its children: the quotes and value tokens too. */
  @Override
  public PsiElement[] getChildren() {
    java.util.List<PsiElement> children = new java.util.ArrayList<>();
    for (ASTNode child = getFirstChildNode(); child != null; child = child.getTreeNext()) children.add(child.getPsi());
    return children.toArray(PsiElement.EMPTY_ARRAY);
  }

  @Override
  public String getValue() {
    StringBuilder value = new StringBuilder();
    for (ASTNode child = getFirstChildNode(); child != null; child = child.getTreeNext()) {
      IElementType type = child.getElementType();
      if (type != XmlTokenType.XML_ATTRIBUTE_VALUE_START_DELIMITER && type != XmlTokenType.XML_ATTRIBUTE_VALUE_END_DELIMITER) {
        value.append(child.getText());
      }
    }
    return value.toString();
  }
}
