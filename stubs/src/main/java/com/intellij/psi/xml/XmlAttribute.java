// Stand-in for the host IDE's XML plug-in: an attribute of a tag.
package com.intellij.psi.xml;

import com.intellij.psi.PsiNamedElement;

public interface XmlAttribute extends XmlElement, PsiNamedElement {
  XmlAttribute[] EMPTY_ARRAY = new XmlAttribute[0];

  @Override
  String getName();
  String getLocalName();
  /** The value without its quotes, null when the attribute has none. */
  String getValue();
  XmlAttributeValue getValueElement();
  XmlTag getParent();
  /** What the tag's schema says about the attribute, null when nothing does. */
  default com.intellij.xml.XmlAttributeDescriptor getDescriptor() { return null; }
}
