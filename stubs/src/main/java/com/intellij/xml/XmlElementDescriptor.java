// Stand-in for the host IDE's XML plug-in: what a schema says about a tag.
package com.intellij.xml;

public interface XmlElementDescriptor {
  /** The tag's name. */
  String getName();

  /** The descriptor of the namespace the tag belongs to. */
  XmlNSDescriptor getNSDescriptor();
}
