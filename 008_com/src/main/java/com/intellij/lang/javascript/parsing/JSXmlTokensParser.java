package com.intellij.lang.javascript.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.XmlElementType;

import org.jetbrains.annotations.NotNull;

/**
 * The element literals of JavaScript (E4X, JSX): "<tag attr="v" attr={code}>text {code} <child/></tag>".
 * The outermost element is a literal expression; elements inside it, attributes, attribute values and
 * text are the nodes of the host's XML support. The code in braces is parsed by the language's
 * expression parser (setEmbeddedExpressionParser).
 */
public class JSXmlTokensParser {
  protected final PsiBuilder builder;
  private final IElementType myEmbeddedElementType;
  /**
   * Until a parser is set, nothing is read between braces: every "{...}" then reports a missing
   * "}" and skips to "}" or the next XML token.
   */
  private Runnable myEmbeddedExpressionParser = () -> { };

  public JSXmlTokensParser(@NotNull PsiBuilder builder) {
    this(builder, null);
  }

  /** embeddedElementType: the type of the elements inside the literal (by default the literal's own). */
  public JSXmlTokensParser(PsiBuilder builder, IElementType embeddedElementType) {
    this.builder = builder;
    myEmbeddedElementType = embeddedElementType;
  }

  /** What reads the code between an element's braces (the builder on the token after "{"). */
  public void setEmbeddedExpressionParser(@NotNull Runnable parser) {
    myEmbeddedExpressionParser = parser;
  }

  @NotNull
  protected IElementType getXmlLiteralExpression() {
    return JSElementTypes.XML_LITERAL_EXPRESSION;
  }

  /** An element literal, the current token being its "<". */
  public void parseTag() {
    parseTag(getXmlLiteralExpression());
  }

  private void parseTag(IElementType type) {
    PsiBuilder.Marker tag = builder.mark();
    // The current token must be the opening "<"; it is consumed without a check.
    builder.advanceLexer();
    // A tag without a name, as in "<>", is accepted.
    if (builder.getTokenType() == JSTokenTypes.XML_NAME) builder.advanceLexer();
    while (true) {
      IElementType token = builder.getTokenType();
      if (token == JSTokenTypes.XML_NAME) {
        parseAttribute();
      }
      else if (token == JSTokenTypes.LBRACE) {
        // Code in braces may stand among the attributes as well as in the content.
        parseEmbeddedExpression();
      }
      else {
        break;
      }
    }
    if (builder.getTokenType() == JSTokenTypes.XML_EMPTY_TAG_END) {
      builder.advanceLexer();
    }
    else if (builder.getTokenType() == JSTokenTypes.XML_TAG_END) {
      builder.advanceLexer();
      parseContent();
      // The closing tag's name is not compared with the opening one.
      if (builder.getTokenType() == JSTokenTypes.XML_END_TAG_START) {
        builder.advanceLexer();
        if (builder.getTokenType() == JSTokenTypes.XML_NAME) builder.advanceLexer();
        if (builder.getTokenType() == JSTokenTypes.XML_TAG_END) {
          builder.advanceLexer();
        }
        else {
          builder.error(JSBundle.message("javascript.parser.message.expected.xml.tag.end"));
        }
      }
      else {
        builder.error(JSBundle.message("javascript.parser.message.expected.xml.end.tag"));
      }
    }
    else {
      builder.error(JSBundle.message("javascript.parser.message.expected.xml.tag.end"));
    }
    tag.done(type);
  }

  private void parseContent() {
    while (true) {
      IElementType token = builder.getTokenType();
      if (token == JSTokenTypes.XML_START_TAG_START) {
        // Nested elements get the embedded type when one was given, else the literal's own type.
        parseTag(myEmbeddedElementType != null ? myEmbeddedElementType : getXmlLiteralExpression());
      }
      else if (token == JSTokenTypes.LBRACE) {
        parseEmbeddedExpression();
      }
      else if (isText(token)) {
        PsiBuilder.Marker text = builder.mark();
        while (isText(builder.getTokenType())) builder.advanceLexer();
        text.done(XmlElementType.XML_TEXT);
      }
      else {
        break;
      }
    }
  }

  private static boolean isText(IElementType token) {
    return token == JSTokenTypes.XML_TAG_CONTENT || token == JSTokenTypes.XML_TAG_WHITE_SPACE || token == JSTokenTypes.XML_ENTITY_REF ||
           token == JSTokenTypes.XML_CHAR_ENTITY_REF;
  }

  private void parseAttribute() {
    PsiBuilder.Marker attribute = builder.mark();
    // Consumes the attribute's name. Without "=" it is a bare attribute and no value is read.
    builder.advanceLexer();
    if (builder.getTokenType() == JSTokenTypes.XML_ATTR_EQUAL) {
      builder.advanceLexer();
      if (builder.getTokenType() == JSTokenTypes.XML_ATTR_VALUE_START) {
        PsiBuilder.Marker value = builder.mark();
        builder.advanceLexer();
        while (builder.getTokenType() == JSTokenTypes.XML_ATTR_VALUE) builder.advanceLexer();
        if (builder.getTokenType() == JSTokenTypes.XML_ATTR_VALUE_END) {
          builder.advanceLexer();
        }
        else {
          builder.error(JSBundle.message("javascript.parser.message.expected.attribute.value.end"));
        }
        value.done(XmlElementType.XML_ATTRIBUTE_VALUE);
      }
      else if (builder.getTokenType() == JSTokenTypes.LBRACE) {
        parseEmbeddedExpression();
      }
      else {
        builder.error(JSBundle.message("javascript.parser.message.expected.attribute.value"));
      }
    }
    attribute.done(JSElementTypes.XML_ATTRIBUTE);
  }

  private void parseEmbeddedExpression() {
    PsiBuilder.Marker embedded = builder.mark();
    builder.advanceLexer();
    myEmbeddedExpressionParser.run();
    if (builder.getTokenType() == JSTokenTypes.RBRACE) {
      builder.advanceLexer();
    }
    else {
      builder.error(JSBundle.message("javascript.parser.message.expected.rbrace"));
      // Recovery stops at "}" or at any XML token, so a bad expression cannot swallow the rest of
      // the element.
      while (!builder.eof() && builder.getTokenType() != JSTokenTypes.RBRACE && !JSTokenTypes.XML_TOKENS.contains(builder.getTokenType())) {
        builder.advanceLexer();
      }
      if (builder.getTokenType() == JSTokenTypes.RBRACE) builder.advanceLexer();
    }
    // The node is closed even after an error, so the braces and their code stay grouped.
    embedded.done(JSElementTypes.EMBEDDED_EXPRESSION);
  }
}
