// Stand-in for the host IDE's XML plug-in: the XML extension of HTML files (tags are collapsible only when void).
package com.intellij.xml;

import com.intellij.lang.html.HTMLLanguage;
import com.intellij.psi.PsiFile;

public class HtmlXmlExtension extends XmlExtension {
  @Override
  public boolean isAvailable(PsiFile file) {
    return file.getLanguage().isKindOf(HTMLLanguage.INSTANCE);
  }
}
