package com.intellij.lang.javascript.frameworks.react;

import com.intellij.lang.javascript.psi.ecma6.impl.JSXXmlLiteralExpressionImpl;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.xml.XmlElementDescriptorProvider;
import com.intellij.psi.xml.XmlTag;
import com.intellij.xml.XmlElementDescriptor;

import org.jetbrains.annotations.Nullable;

/** The descriptor of a JSX tag: the component (or intrinsic element) its name resolves to, none for a fragment. */
public class ReactElementDescriptorProvider implements XmlElementDescriptorProvider {
  @Nullable
  @Override
  public XmlElementDescriptor getDescriptor(XmlTag tag) {
    // Only JSX tags get a React descriptor; any other XML tag gets none here.
    if (!(tag instanceof JSXXmlLiteralExpressionImpl)) return null;
    String name = tag.getName();
    // An empty name is a fragment ("<>"), which names no component.
    if (name.isEmpty()) return null;
    for (PsiReference reference : tag.getReferences()) {
      // Only the start tag's name is resolved; the closing tag names the same component.
      if (reference instanceof ReactTagNameReference && ((ReactTagNameReference)reference).isStartTagFlag()) {
        return new ReactXmlElementDescriptor(name, reference.resolve());
      }
    }
    // With no start-tag name reference the tag still gets a descriptor, but without a declaration.
    return new ReactXmlElementDescriptor(name, null);
  }
}
