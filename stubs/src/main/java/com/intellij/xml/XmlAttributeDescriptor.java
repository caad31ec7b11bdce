// Stand-in for the host IDE's XML plug-in: what a schema says about an attribute of a tag.
package com.intellij.xml;

public interface XmlAttributeDescriptor {
  /** The attribute's name. */
  String getName();

  /** Whether a tag must have the attribute. */
  default boolean isRequired() { return false; }
}
