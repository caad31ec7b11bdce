// Stand-in for the host IDE's XML plug-in: an attribute's value with its quotes (another language may be injected in it).
package com.intellij.psi.xml;

import com.intellij.psi.PsiLanguageInjectionHost;

public interface XmlAttributeValue extends XmlElement, PsiLanguageInjectionHost {
  /** The text between the quotes. */
  String getValue();
}
