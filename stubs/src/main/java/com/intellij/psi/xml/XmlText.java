// Stand-in for the host IDE's XML plug-in: the text of a tag's content (another language may be injected in it).
package com.intellij.psi.xml;

import com.intellij.psi.PsiLanguageInjectionHost;

public interface XmlText extends XmlElement, PsiLanguageInjectionHost {
  /** The text with its character and entity references replaced. */
  String getValue();
}
