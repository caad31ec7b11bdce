// Stand-in for the host IDE's XML plug-in: a tag (an element with its attributes and content).
package com.intellij.psi.xml;

import com.intellij.psi.PsiNamedElement;
import com.intellij.xml.XmlNSDescriptor;

public interface XmlTag extends XmlElement, PsiNamedElement {
  XmlTag[] EMPTY = new XmlTag[0];

  @Override
  String getName();
  /** The name without its namespace prefix. */
  String getLocalName();

  /** What the tag's schema says about it (none known here). */
  default com.intellij.xml.XmlElementDescriptor getDescriptor() { return null; }
  String getNamespacePrefix();
  /** The namespace of the tag's prefix (declared by xmlns attributes here or on the enclosing tags), "" when none. */
  String getNamespace();
  String getNamespaceByPrefix(String prefix);
  XmlAttribute[] getAttributes();
  XmlAttribute getAttribute(String qualifiedName);
  String getAttributeValue(String qualifiedName);
  XmlTag[] getSubTags();
  /** The sub tags of the name. */
  default XmlTag[] findSubTags(String qualifiedName) {
    java.util.List<XmlTag> result = new java.util.ArrayList<>();
    for (XmlTag tag : getSubTags()) if (qualifiedName.equals(tag.getName())) result.add(tag);
    return result.toArray(EMPTY);
  }
  XmlTag getParentTag();
  XmlTagValue getValue();
  XmlNSDescriptor getNSDescriptor(String namespace, boolean strict);
}
