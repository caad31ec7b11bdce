// Stand-in for the host IDE's XML plug-in: an HTML attribute's descriptor: it answers through the descriptor it wraps; HTML
// names (unless case-sensitive) match in any case.
package com.intellij.psi.impl.source.html.dtd;

import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlElement;
import com.intellij.xml.XmlAttributeDescriptor;
import com.intellij.xml.impl.BasicXmlAttributeDescriptor;

public class HtmlAttributeDescriptorImpl extends BasicXmlAttributeDescriptor {
  private final XmlAttributeDescriptor delegate;
  private final boolean myCaseSensitive;

  public HtmlAttributeDescriptorImpl(XmlAttributeDescriptor delegate, boolean caseSensitive) {
    this.delegate = delegate;
    myCaseSensitive = caseSensitive;
  }

  @Override public String getName() { return delegate.getName(); }
  @Override public boolean isRequired() { return delegate.isRequired(); }
  @Override public PsiElement getDeclaration() { return delegate.getDeclaration(); }
  @Override public void init(PsiElement element) { delegate.init(element); }
  @Override public boolean isFixed() { return delegate.isFixed(); }
  @Override public boolean hasIdType() { return delegate.hasIdType(); }
  @Override public boolean hasIdRefType() { return delegate.hasIdRefType(); }
  @Override public String getDefaultValue() { return delegate.getDefaultValue(); }
  @Override public boolean isEnumerated() { return delegate.isEnumerated(); }
  @Override public String[] getEnumeratedValues() { return delegate.getEnumeratedValues(); }

  @Override
  public PsiElement getValueDeclaration(XmlElement attributeValue, String value) {
    String matched = value;
    String[] values = myCaseSensitive ? null : getEnumeratedValues();
    if (values != null) for (String each : values) if (each.equalsIgnoreCase(value)) matched = each;
    return delegate instanceof BasicXmlAttributeDescriptor
           ? ((BasicXmlAttributeDescriptor)delegate).getValueDeclaration(attributeValue, matched)
           : super.getValueDeclaration(attributeValue, matched);
  }
}
