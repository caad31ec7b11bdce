// Stand-in for the host IDE's HTML support: an HTML file.
package com.intellij.psi.impl.source.html;

import com.intellij.psi.FileViewProvider;
import com.intellij.psi.impl.source.xml.XmlFileImpl;
import com.intellij.psi.xml.XmlElementType;

public class HtmlFileImpl extends XmlFileImpl {
  public HtmlFileImpl(FileViewProvider viewProvider) {
    super(viewProvider, XmlElementType.HTML_FILE);
  }
}
