// Stand-in for the host IDE's HTML support: a tag of an HTML file.
package com.intellij.psi.impl.source.html;

import com.intellij.psi.html.HtmlTag;
import com.intellij.psi.impl.source.xml.XmlTagImpl;
import com.intellij.psi.tree.IElementType;

public class HtmlTagImpl extends XmlTagImpl implements HtmlTag {
  public HtmlTagImpl(IElementType type) { super(type); }
}
