// Stand-in for the host IDE's XML plug-in: adds the tag names completion offers in a tag.
package com.intellij.xml;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.xml.XmlTag;

import java.util.List;

public interface XmlTagNameProvider {
  void addTagNameVariants(List<LookupElement> elements, XmlTag tag, String prefix);
}
