// Stand-in for the host IDE's XML plug-in: what a schema says about a tag.
package com.intellij.xml;

public interface XmlElementDescriptor {
  /** The tag's name. */
  String getName();

  /** The descriptor of the namespace the tag belongs to. */
  XmlNSDescriptor getNSDescriptor();

  /** The descriptors of the attributes the tag may have (none known by default). */
  default XmlAttributeDescriptor[] getAttributesDescriptors(com.intellij.psi.xml.XmlTag context) { return new XmlAttributeDescriptor[0]; }

  /** The descriptor of the named attribute of the tag: one of its attributes' descriptors by name, null when none. */
  default XmlAttributeDescriptor getAttributeDescriptor(String attributeName, com.intellij.psi.xml.XmlTag context) {
    for (XmlAttributeDescriptor descriptor : getAttributesDescriptors(context)) {
      if (descriptor.getName().equals(attributeName)) return descriptor;
    }
    return null;
  }
}
