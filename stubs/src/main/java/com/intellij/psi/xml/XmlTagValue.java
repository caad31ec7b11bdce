// Stand-in for the host IDE's XML plug-in: a tag's content as text.
package com.intellij.psi.xml;

public interface XmlTagValue {
  /** The content's text as written. */
  String getText();
  /** The content's text with references replaced, without white space at the ends. */
  String getTrimmedText();
  /** Where the content is in the file (its text parts; empty, at the tag's end, where it has none). */
  com.intellij.openapi.util.TextRange getTextRange();
}
