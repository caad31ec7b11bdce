// Stand-in for the host IDE's XML plug-in: what a kind of file changes in XML support (tag references, descriptors,
// attribute insertion). The defaults are plain XML's.
package com.intellij.xml;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.xml.TagNameReference;
import com.intellij.psi.xml.XmlTag;

public abstract class XmlExtension {
  public static final com.intellij.openapi.extensions.ExtensionPointName<XmlExtension> EP_NAME =
    com.intellij.openapi.extensions.ExtensionPointName.create("com.intellij.xml.xmlExtension");

  /** The first registered extension that applies to the file, null when none does (plain XML's defaults then). */
  public static XmlExtension getExtension(PsiFile file) {
    // Gives null when no extension applies, unlike the IDE, which falls back to its default XML
    // extension and never returns null.
    for (XmlExtension extension : EP_NAME.getExtensionList()) if (extension.isAvailable(file)) return extension;
    return null;
  }

  /** Whether the extension applies to the file. */
  public abstract boolean isAvailable(PsiFile file);

  /** The reference of a tag's name (at the start or end tag). */
  public TagNameReference createTagNameReference(ASTNode nameElement, boolean startTagFlag) {
    return new TagNameReference(nameElement, startTagFlag);
  }

  /** The descriptor of the namespace of a tag (none by default). */
  public XmlNSDescriptor getNSDescriptor(XmlTag element, String namespace, boolean strict) {
    return null;
  }

  /** Whether a tag without content may be written "<a/>". */
  public boolean isCollapsibleTag(XmlTag tag) {
    return false;
  }

  /** Whether a required attribute counts as present though it is not written. */
  public boolean isRequiredAttributeImplicitlyPresent(XmlTag tag, String attrName) {
    return false;
  }

  /** Whether completion inserts the (required) attribute. */
  public boolean shouldBeInserted(XmlAttributeDescriptor descriptor) {
    return descriptor.isRequired();
  }

  /** How completion writes an attribute's value: in quotes. */
  public AttributeValuePresentation getAttributeValuePresentation(XmlAttributeDescriptor descriptor, String defaultAttributeQuote,
                                                                  PsiElement context) {
    return new AttributeValuePresentation() {
      @Override public String getPrefix() { return defaultAttributeQuote; }
      @Override public String getPostfix() { return defaultAttributeQuote; }
    };
  }

  /** The text written before and after an attribute's value. */
  public interface AttributeValuePresentation {
    String getPrefix();

    String getPostfix();

    default boolean showAutoPopup() { return true; }
  }
}
