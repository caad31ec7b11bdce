// Stand-in for the host IDE's XML plug-in: a provider of tags' descriptors (extension point xml.elementDescriptorProvider); a
// tag's descriptor is the first one a registered provider gives.
package com.intellij.psi.impl.source.xml;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.xml.XmlTag;
import com.intellij.xml.XmlElementDescriptor;

public interface XmlElementDescriptorProvider {
  ExtensionPointName<XmlElementDescriptorProvider> EP_NAME = ExtensionPointName.create("com.intellij.xml.elementDescriptorProvider");

  /** The tag's descriptor, null when this provider knows nothing of the tag. */
  XmlElementDescriptor getDescriptor(XmlTag tag);
}
