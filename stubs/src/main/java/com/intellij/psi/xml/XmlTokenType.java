// Stand-in for the host IDE's XML plug-in: the tokens of XML and HTML (also used by the element literals of other languages).
package com.intellij.psi.xml;

import com.intellij.lang.xml.XMLLanguage;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

public interface XmlTokenType {
  IElementType XML_START_TAG_START = new XmlTokenElementType("XML_START_TAG_START", XMLLanguage.INSTANCE);
  IElementType XML_END_TAG_START = new XmlTokenElementType("XML_END_TAG_START", XMLLanguage.INSTANCE);
  IElementType XML_TAG_END = new XmlTokenElementType("XML_TAG_END", XMLLanguage.INSTANCE);
  IElementType XML_EMPTY_ELEMENT_END = new XmlTokenElementType("XML_EMPTY_ELEMENT_END", XMLLanguage.INSTANCE);
  IElementType XML_NAME = new XmlTokenElementType("XML_NAME", XMLLanguage.INSTANCE);
  IElementType XML_TAG_NAME = new XmlTokenElementType("XML_TAG_NAME", XMLLanguage.INSTANCE);
  IElementType XML_EQ = new XmlTokenElementType("XML_EQ", XMLLanguage.INSTANCE);
  IElementType XML_ATTRIBUTE_VALUE_START_DELIMITER = new XmlTokenElementType("XML_ATTRIBUTE_VALUE_START_DELIMITER", XMLLanguage.INSTANCE);
  IElementType XML_ATTRIBUTE_VALUE_TOKEN = new XmlTokenElementType("XML_ATTRIBUTE_VALUE_TOKEN", XMLLanguage.INSTANCE);
  IElementType XML_ATTRIBUTE_VALUE_END_DELIMITER = new XmlTokenElementType("XML_ATTRIBUTE_VALUE_END_DELIMITER", XMLLanguage.INSTANCE);
  IElementType XML_DATA_CHARACTERS = new XmlTokenElementType("XML_DATA_CHARACTERS", XMLLanguage.INSTANCE);
  IElementType XML_WHITE_SPACE = new XmlTokenElementType("XML_WHITE_SPACE", XMLLanguage.INSTANCE);
  IElementType XML_REAL_WHITE_SPACE = new XmlTokenElementType("XML_REAL_WHITE_SPACE", XMLLanguage.INSTANCE);
  IElementType XML_ENTITY_REF_TOKEN = new XmlTokenElementType("XML_ENTITY_REF_TOKEN", XMLLanguage.INSTANCE);
  IElementType XML_CHAR_ENTITY_REF = new XmlTokenElementType("XML_CHAR_ENTITY_REF", XMLLanguage.INSTANCE);
  IElementType XML_COMMENT_START = new XmlTokenElementType("XML_COMMENT_START", XMLLanguage.INSTANCE);
  IElementType XML_COMMENT_END = new XmlTokenElementType("XML_COMMENT_END", XMLLanguage.INSTANCE);
  IElementType XML_COMMENT_CHARACTERS = new XmlTokenElementType("XML_COMMENT_CHARACTERS", XMLLanguage.INSTANCE);
  IElementType XML_DOCTYPE = new XmlTokenElementType("XML_DOCTYPE", XMLLanguage.INSTANCE);
  IElementType XML_BAD_CHARACTER = new XmlTokenElementType("XML_BAD_CHARACTER", XMLLanguage.INSTANCE);
  IElementType XML_PI_START = new XmlTokenElementType("XML_PI_START", XMLLanguage.INSTANCE);
  IElementType XML_PI_TARGET = new XmlTokenElementType("XML_PI_TARGET", XMLLanguage.INSTANCE);
  IElementType XML_TAG_CHARACTERS = new XmlTokenElementType("XML_TAG_CHARACTERS", XMLLanguage.INSTANCE);
  IElementType XML_PI_END = new XmlTokenElementType("XML_PI_END", XMLLanguage.INSTANCE);

  /** A token type whose leaves are XML tokens. */
  final class XmlTokenElementType extends IElementType implements com.intellij.psi.tree.ILeafElementType {
    public XmlTokenElementType(String debugName, com.intellij.lang.Language language) { super(debugName, language); }

    @Override
    public com.intellij.lang.ASTNode createLeafNode(CharSequence leafText) {
      return new com.intellij.psi.impl.source.xml.XmlTokenImpl(this, leafText);
    }
  }

  /**
   * The platform's set also holds the conditional-comment tokens and the token opening a comment's
   * end; this stub has neither.
   */
  TokenSet COMMENTS = TokenSet.create(XML_COMMENT_START, XML_COMMENT_CHARACTERS, XML_COMMENT_END);
  TokenSet WHITESPACES = TokenSet.create(XML_WHITE_SPACE, XML_REAL_WHITE_SPACE);
}
