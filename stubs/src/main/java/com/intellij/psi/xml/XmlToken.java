// Stand-in for the host IDE's XML plug-in: a token of an XML tree.
package com.intellij.psi.xml;

import com.intellij.psi.tree.IElementType;

public interface XmlToken extends XmlElement {
  IElementType getTokenType();
}
