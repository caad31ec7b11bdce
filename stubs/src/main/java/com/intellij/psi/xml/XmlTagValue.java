// Stand-in for the host IDE's XML plug-in: a tag's content as text.
package com.intellij.psi.xml;

public interface XmlTagValue {
  /** The content's text as written. */
  String getText();
  /** The content's text with references replaced, without white space at the ends. */
  String getTrimmedText();
}
