// Stand-in for the host IDE's XML plug-in: the node types of XML and HTML trees; each makes its node, which is its own element.
package com.intellij.psi.xml;

import com.intellij.lang.ASTNode;
import com.intellij.lang.xml.XMLLanguage;
import com.intellij.psi.impl.source.html.HtmlTagImpl;
import com.intellij.psi.impl.source.xml.XmlAttributeImpl;
import com.intellij.psi.impl.source.xml.XmlAttributeValueImpl;
import com.intellij.psi.impl.source.xml.XmlDocumentImpl;
import com.intellij.psi.impl.source.xml.XmlTagImpl;
import com.intellij.psi.impl.source.xml.XmlTextImpl;
import com.intellij.psi.tree.ICompositeElementType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;

import java.util.function.Function;

public interface XmlElementType {
  IElementType XML_DOCUMENT = new XmlCompositeType("XML_DOCUMENT", XmlDocumentImpl::new);
  IElementType XML_TAG = new XmlCompositeType("XML_TAG", XmlTagImpl::new);
  IElementType HTML_TAG = new XmlCompositeType("HTML_TAG", HtmlTagImpl::new);
  IElementType XML_ATTRIBUTE = new XmlCompositeType("XML_ATTRIBUTE", type -> new XmlAttributeImpl());
  IElementType XML_ATTRIBUTE_VALUE = new XmlCompositeType("XML_ATTRIBUTE_VALUE", XmlAttributeValueImpl::new);
  IElementType XML_TEXT = new XmlCompositeType("XML_TEXT", XmlTextImpl::new);
  IElementType XML_COMMENT = new XmlCompositeType("XML_COMMENT", com.intellij.psi.impl.source.tree.CompositePsiElementOfType::new);
  IElementType XML_PROCESSING_INSTRUCTION =
    new XmlCompositeType("XML_PROCESSING_INSTRUCTION", com.intellij.psi.impl.source.tree.CompositePsiElementOfType::new);
  IFileElementType XML_FILE = new IFileElementType("XML_FILE", XMLLanguage.INSTANCE);
  IFileElementType HTML_FILE = new IFileElementType("HTML_FILE", com.intellij.lang.html.HTMLLanguage.INSTANCE);

  /** A node type whose node is made by the function (given the type). */
  final class XmlCompositeType extends IElementType implements ICompositeElementType {
    private final Function<IElementType, ASTNode> myFactory;

    public XmlCompositeType(String debugName, Function<IElementType, ASTNode> factory) {
      super(debugName, XMLLanguage.INSTANCE);
      myFactory = factory;
    }

    @Override
    public ASTNode createCompositeNode() { return myFactory.apply(this); }
  }
}
