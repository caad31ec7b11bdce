// Stand-in for the host IDE's XML plug-in: the parser of XML and HTML: a document of tags (with attributes and values), text,
// comments and processing instructions. In HTML, void elements (br, img, ...) have no end tag, names are not case sensitive and
// an end tag may close the tags left open inside it; in XML each of those is an error.
package com.intellij.lang.xml;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.XmlElementType;
import com.intellij.psi.xml.XmlTokenType;

import java.util.ArrayDeque;
import java.util.Deque;

public class XMLParser implements PsiParser {
  private final boolean myHtml;
  private final Deque<String> myOpenTags = new ArrayDeque<>();
  private PsiBuilder b;

  /**
   * In this stub the XML parser also parses HTML; the platform parses HTML with its own
   * HTMLParser.
   */
  public XMLParser() { this(false); }

  /** An HTML parser where html is true. */
  public XMLParser(boolean html) { myHtml = html; }

  @Override
  public ASTNode parse(IElementType root, PsiBuilder builder) {
    b = builder;
    myOpenTags.clear();
    PsiBuilder.Marker file = b.mark();
    PsiBuilder.Marker document = b.mark();
    content();
    document.done(XmlElementType.XML_DOCUMENT);
    file.done(root);
    return b.getTreeBuilt();
  }

  /** Content up to the end of the text or an end tag that closes an open tag. */
  private void content() {
    while (!b.eof()) {
      IElementType type = b.getTokenType();
      if (type == XmlTokenType.XML_START_TAG_START) tag();
      else if (type == XmlTokenType.XML_END_TAG_START) {
        if (closesOpenTag(endTagName())) return;
        strayEndTag();
      }
      else if (type == XmlTokenType.XML_COMMENT_START) until(XmlTokenType.XML_COMMENT_END, XmlElementType.XML_COMMENT, "Comment is not closed");
      else if (type == XmlTokenType.XML_PI_START) until(XmlTokenType.XML_PI_END, XmlElementType.XML_PROCESSING_INSTRUCTION, "'?>' expected");
      else if (isText(type)) text();
      else if (type == XmlTokenType.XML_DOCTYPE) b.advanceLexer();
      else {
        PsiBuilder.Marker error = b.mark();
        String text = b.getTokenText();
        b.advanceLexer();
        error.error("Unexpected " + text);
      }
    }
  }

  private void tag() {
    PsiBuilder.Marker tag = b.mark();
    b.advanceLexer();
    String name = b.getTokenType() == XmlTokenType.XML_NAME ? b.getTokenText() : "";
    if (name.isEmpty()) b.error("Tag name expected");
    else b.advanceLexer();
    IElementType tagType = myHtml ? XmlElementType.HTML_TAG : XmlElementType.XML_TAG;
    while (!b.eof() && b.getTokenType() != XmlTokenType.XML_TAG_END && b.getTokenType() != XmlTokenType.XML_EMPTY_ELEMENT_END) {
      if (b.getTokenType() == XmlTokenType.XML_NAME) attribute();
      else if (b.getTokenType() == XmlTokenType.XML_BAD_CHARACTER || b.getTokenType() == XmlTokenType.XML_EQ ||
               b.getTokenType() == XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN) {
        PsiBuilder.Marker error = b.mark();
        b.advanceLexer();
        error.error("Attribute name expected");
      }
      else break;
    }
    if (b.getTokenType() == XmlTokenType.XML_EMPTY_ELEMENT_END) {
      b.advanceLexer();
      tag.done(tagType);
      return;
    }
    if (b.getTokenType() != XmlTokenType.XML_TAG_END) {
      b.error("Tag start is not closed");
      tag.done(tagType);
      return;
    }
    b.advanceLexer();
    if (myHtml && com.intellij.xml.util.HtmlUtil.isSingleHtmlTag(name)) {
      tag.done(tagType);
      return;
    }
    myOpenTags.push(name);
    content();
    myOpenTags.pop();
    if (b.getTokenType() == XmlTokenType.XML_END_TAG_START && sameName(endTagName(), name)) {
      b.advanceLexer();
      b.advanceLexer();
      if (b.getTokenType() == XmlTokenType.XML_TAG_END) b.advanceLexer();
      else b.error("'>' expected");
    }
    else if (!myHtml) {
      b.error("Element " + name + " is not closed");
    }
    tag.done(tagType);
  }

  private void attribute() {
    PsiBuilder.Marker attribute = b.mark();
    b.advanceLexer();
    if (b.getTokenType() == XmlTokenType.XML_EQ) {
      b.advanceLexer();
      PsiBuilder.Marker value = b.mark();
      if (b.getTokenType() == XmlTokenType.XML_ATTRIBUTE_VALUE_START_DELIMITER) {
        b.advanceLexer();
        if (b.getTokenType() == XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN) b.advanceLexer();
        if (b.getTokenType() == XmlTokenType.XML_ATTRIBUTE_VALUE_END_DELIMITER) b.advanceLexer();
        else b.error("Attribute value is not closed");
        value.done(XmlElementType.XML_ATTRIBUTE_VALUE);
      }
      else if (b.getTokenType() == XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN) {
        b.advanceLexer();
        if (!myHtml) b.error("Attribute value must be quoted");
        value.done(XmlElementType.XML_ATTRIBUTE_VALUE);
      }
      else {
        value.drop();
        b.error("Attribute value expected");
      }
    }
    else if (!myHtml) {
      b.error("'=' expected");
    }
    attribute.done(XmlElementType.XML_ATTRIBUTE);
  }

  private void text() {
    PsiBuilder.Marker text = b.mark();
    boolean data = false;
    while (isText(b.getTokenType())) {
      data |= b.getTokenType() != XmlTokenType.XML_REAL_WHITE_SPACE;
      b.advanceLexer();
    }
    if (data) text.done(XmlElementType.XML_TEXT);
    else text.drop();
  }

  private void until(IElementType last, IElementType type, String error) {
    PsiBuilder.Marker marker = b.mark();
    while (!b.eof() && b.getTokenType() != last) b.advanceLexer();
    if (b.eof()) b.error(error);
    else b.advanceLexer();
    marker.done(type);
  }

  private void strayEndTag() {
    PsiBuilder.Marker error = b.mark();
    String name = endTagName();
    b.advanceLexer();
    if (b.getTokenType() == XmlTokenType.XML_NAME) b.advanceLexer();
    if (b.getTokenType() == XmlTokenType.XML_TAG_END) b.advanceLexer();
    error.error("Unexpected end tag " + name);
  }

  /** The name of the end tag at the current token ("" where it has none). */
  private String endTagName() {
    return b.lookAhead(1) == XmlTokenType.XML_NAME ? tokenTextAhead() : "";
  }

  private String tokenTextAhead() {
    PsiBuilder.Marker start = b.mark();
    b.advanceLexer();
    String name = b.getTokenText();
    start.rollbackTo();
    return name;
  }

  private boolean closesOpenTag(String name) {
    for (String open : myOpenTags) if (sameName(open, name)) return true;
    return false;
  }

  private boolean sameName(String a, String b) { return myHtml ? a.equalsIgnoreCase(b) : a.equals(b); }

  private static boolean isText(IElementType type) {
    return type == XmlTokenType.XML_DATA_CHARACTERS || type == XmlTokenType.XML_REAL_WHITE_SPACE ||
           type == XmlTokenType.XML_ENTITY_REF_TOKEN || type == XmlTokenType.XML_CHAR_ENTITY_REF;
  }
}
