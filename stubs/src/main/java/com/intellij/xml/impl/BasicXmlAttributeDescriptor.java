// Stand-in for the host IDE's XML plug-in: the common base of attribute descriptors: a value's declaration is the declaration
// of the enumerated value it is (for an enumerated attribute), else the attribute's declaration.
package com.intellij.xml.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlElement;
import com.intellij.xml.XmlAttributeDescriptor;

public abstract class BasicXmlAttributeDescriptor implements XmlAttributeDescriptor {
  /** The element declaring the value of the attribute value element (null for a value the attribute does not enumerate). */
  public PsiElement getValueDeclaration(XmlElement attributeValue, String value) {
    if (!isEnumerated()) return getDeclaration();
    String[] values = getEnumeratedValues();
    if (values != null) {
      for (String each : values) if (each.equals(value)) return getEnumeratedValueDeclaration(attributeValue, value);
    }
    return null;
  }

  /** The element declaring an enumerated value: the descriptor's declaration by default. */
  protected PsiElement getEnumeratedValueDeclaration(XmlElement xmlElement, String value) {
    return getDeclaration();
  }
}
