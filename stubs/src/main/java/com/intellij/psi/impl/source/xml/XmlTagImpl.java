// Stand-in for the host IDE's XML plug-in: a tag: its name (the first name token), attributes, sub-tags and namespaces.
package com.intellij.psi.impl.source.xml;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlTokenType;
import com.intellij.util.IncorrectOperationException;
import com.intellij.xml.XmlNSDescriptor;

import java.util.ArrayList;
import java.util.List;

public class XmlTagImpl extends CompositePsiElement implements XmlTag {
  public XmlTagImpl(IElementType type) { super(type); }

  /** The references of the tag's names in its start and end tags, where a registered XML extension applies to the file. */
  @Override
  public com.intellij.psi.PsiReference[] getReferences() {
    com.intellij.psi.PsiFile file = getContainingFile();
    com.intellij.xml.XmlExtension extension = file == null ? null : com.intellij.xml.XmlExtension.getExtension(file);
    if (extension == null) return com.intellij.psi.PsiReference.EMPTY_ARRAY;
    List<com.intellij.psi.PsiReference> references = new ArrayList<>();
    IElementType previous = null;
    for (ASTNode child = getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getPsi() instanceof com.intellij.psi.PsiWhiteSpace) continue;
      IElementType type = child.getElementType();
      if ((type == XmlTokenType.XML_NAME || type == XmlTokenType.XML_TAG_NAME) &&
          (previous == XmlTokenType.XML_START_TAG_START || previous == XmlTokenType.XML_END_TAG_START)) {
        com.intellij.psi.PsiReference reference = extension.createTagNameReference(child, previous == XmlTokenType.XML_START_TAG_START);
        if (reference != null) references.add(reference);
      }
      previous = type;
    }
    return references.toArray(com.intellij.psi.PsiReference.EMPTY_ARRAY);
  }

  /** The first descriptor a registered provider gives the tag, null when none does. */
  @Override
  public com.intellij.xml.XmlElementDescriptor getDescriptor() {
    for (XmlElementDescriptorProvider provider : XmlElementDescriptorProvider.EP_NAME.getExtensionList()) {
      com.intellij.xml.XmlElementDescriptor descriptor = provider.getDescriptor(this);
      if (descriptor != null) return descriptor;
    }
    return null;
  }

  @Override
  public String getName() {
    for (ASTNode child = getFirstChildNode(); child != null; child = child.getTreeNext()) {
      IElementType type = child.getElementType();
      if (type == XmlTokenType.XML_NAME || type == XmlTokenType.XML_TAG_NAME) return child.getText();
      if (type == XmlTokenType.XML_TAG_END || type == XmlTokenType.XML_EMPTY_ELEMENT_END) break;
    }
    return "";
  }

  /**
   * Every rename fails in this stub, unlike the XML plug-in's tag, which renames itself in both
   * its start tag and its end tag.
   */
  @Override
  public PsiElement setName(String name) throws IncorrectOperationException { throw new IncorrectOperationException("Cannot rename a tag"); }

  @Override
  public String getLocalName() {
    String name = getName();
    return name.substring(name.indexOf(':') + 1);
  }

  @Override
  public String getNamespacePrefix() {
    String name = getName();
    int colon = name.indexOf(':');
    return colon < 0 ? "" : name.substring(0, colon);
  }

  @Override
  public String getNamespace() { return getNamespaceByPrefix(getNamespacePrefix()); }

  @Override
  public String getNamespaceByPrefix(String prefix) {
    String attribute = prefix == null || prefix.isEmpty() ? "xmlns" : "xmlns:" + prefix;
    for (XmlTag tag = this; tag != null; tag = tag.getParentTag()) {
      String value = tag.getAttributeValue(attribute);
      if (value != null) return value;
    }
    return "";
  }

  @Override
  public XmlAttribute[] getAttributes() {
    List<XmlAttribute> result = new ArrayList<>();
    for (PsiElement child : getChildren()) if (child instanceof XmlAttribute) result.add((XmlAttribute)child);
    return result.toArray(XmlAttribute.EMPTY_ARRAY);
  }

  @Override
  public XmlAttribute getAttribute(String qualifiedName) {
    for (XmlAttribute attribute : getAttributes()) if (attribute.getName().equals(qualifiedName)) return attribute;
    return null;
  }

  @Override
  public String getAttributeValue(String qualifiedName) {
    XmlAttribute attribute = getAttribute(qualifiedName);
    return attribute == null ? null : attribute.getValue();
  }

  @Override
  public XmlTag[] getSubTags() {
    List<XmlTag> result = new ArrayList<>();
    for (PsiElement child : getChildren()) if (child instanceof XmlTag) result.add((XmlTag)child);
    return result.toArray(XmlTag.EMPTY);
  }

  @Override
  public XmlTag getParentTag() {
    PsiElement parent = getParent();
    return parent instanceof XmlTag ? (XmlTag)parent : null;
  }

  @Override
  public com.intellij.psi.xml.XmlTagValue getValue() {
    return new com.intellij.psi.xml.XmlTagValue() {
      @Override
      public String getText() {
        StringBuilder text = new StringBuilder();
        for (PsiElement child : getChildren()) if (child instanceof com.intellij.psi.xml.XmlText) text.append(child.getText());
        return text.toString();
      }

      @Override
      public String getTrimmedText() {
        StringBuilder text = new StringBuilder();
        for (PsiElement child : getChildren()) if (child instanceof com.intellij.psi.xml.XmlText) text.append(((com.intellij.psi.xml.XmlText)child).getValue());
        return text.toString().trim();
      }

      @Override
      public com.intellij.openapi.util.TextRange getTextRange() {
        com.intellij.openapi.util.TextRange range = null;
        for (PsiElement child : getChildren()) {
          if (child instanceof com.intellij.psi.xml.XmlText) range = range == null ? child.getTextRange() : range.union(child.getTextRange());
        }
        return range != null ? range : com.intellij.openapi.util.TextRange.from(XmlTagImpl.this.getTextRange().getEndOffset(), 0);
      }
    };
  }

  /**
   * Always null in this stub, whatever the namespace, unlike the XML plug-in's tag, which looks up
   * the namespace's descriptor.
   */
  @Override
  public XmlNSDescriptor getNSDescriptor(String namespace, boolean strict) { return null; }
}
