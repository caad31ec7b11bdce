// Stand-in for the host IDE's XML plug-in: the content of an XML or HTML file.
package com.intellij.psi.xml;

public interface XmlDocument extends XmlElement {
  XmlTag getRootTag();
}
