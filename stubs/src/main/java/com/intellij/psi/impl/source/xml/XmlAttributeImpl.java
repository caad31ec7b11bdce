// Stand-in for the host IDE's XML plug-in: an attribute: its name token, "=" and value.
package com.intellij.psi.impl.source.xml;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlElementType;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlTokenType;
import com.intellij.util.IncorrectOperationException;

public class XmlAttributeImpl extends CompositePsiElement implements XmlAttribute {
  public XmlAttributeImpl() { super(XmlElementType.XML_ATTRIBUTE); }

  @Override
  public String getName() {
    ASTNode name = findChildByType(XmlTokenType.XML_NAME);
    return name == null ? "" : name.getText();
  }

  /** The descriptor the tag's descriptor gives the attribute's name. */
  @Override
  public com.intellij.xml.XmlAttributeDescriptor getDescriptor() {
    XmlTag tag = getParent();
    com.intellij.xml.XmlElementDescriptor descriptor = tag == null ? null : tag.getDescriptor();
    return descriptor == null ? null : descriptor.getAttributeDescriptor(getName(), tag);
  }

  /** The reference of the attribute's name, where the tag has a descriptor. */
  @Override
  public com.intellij.psi.PsiReference[] getReferences() {
    XmlTag tag = getParent();
    return findChildByType(XmlTokenType.XML_NAME) == null || tag == null || tag.getDescriptor() == null
           ? com.intellij.psi.PsiReference.EMPTY_ARRAY
           : new com.intellij.psi.PsiReference[]{new XmlAttributeReference(this)};
  }

  @Override
  public String getLocalName() {
    String name = getName();
    return name.substring(name.indexOf(':') + 1);
  }

  @Override
  public String getValue() {
    XmlAttributeValue value = getValueElement();
    return value == null ? null : value.getValue();
  }

  @Override
  public XmlAttributeValue getValueElement() {
    for (PsiElement child : getChildren()) if (child instanceof XmlAttributeValue) return (XmlAttributeValue)child;
    return null;
  }

  @Override
  public XmlTag getParent() {
    ASTNode node = getTreeParent();
    PsiElement parent = node == null ? null : node.getPsi();
    return parent instanceof XmlTag ? (XmlTag)parent : null;
  }

  @Override
  public PsiElement setName(String name) throws IncorrectOperationException {
    return replace(createAttribute(getValueElement() == null ? "\"\"" : getValueElement().getText(), name));
  }

  /** An attribute of the name with the value text (as written, with its quotes), outside any tree. */
  protected XmlAttribute createAttribute(String valueText, String name) {
    XmlAttributeImpl attribute = new XmlAttributeImpl();
    attribute.rawAddChild(new XmlTokenImpl(XmlTokenType.XML_NAME, name), null);
    attribute.rawAddChild(new XmlTokenImpl(XmlTokenType.XML_EQ, "="), null);
    XmlAttributeValueImpl value = new XmlAttributeValueImpl(XmlElementType.XML_ATTRIBUTE_VALUE);
    boolean quoted = valueText.length() >= 2 && (valueText.charAt(0) == '"' || valueText.charAt(0) == '\'');
    if (quoted) value.rawAddChild(new XmlTokenImpl(XmlTokenType.XML_ATTRIBUTE_VALUE_START_DELIMITER, valueText.substring(0, 1)), null);
    value.rawAddChild(new XmlTokenImpl(XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN, quoted ? valueText.substring(1, valueText.length() - 1) : valueText), null);
    if (quoted) value.rawAddChild(new XmlTokenImpl(XmlTokenType.XML_ATTRIBUTE_VALUE_END_DELIMITER, valueText.substring(valueText.length() - 1)), null);
    attribute.rawAddChild(value, null);
    return attribute;
  }
}
