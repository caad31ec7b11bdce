// Stand-in for the host IDE's CSS plug-in: the CSS token types (as the lexers give them, plus the ones the highlighting lexer gives
// for identifiers by their place) and the node types the CSS parser builds.
package com.intellij.psi.css.impl;

import com.intellij.lang.css.CSSLanguage;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

public interface CssElementTypes {
  // tokens
  IElementType CSS_IDENT = new CssElementType("CSS_IDENT");
  IElementType CSS_STRING_TOKEN = new CssElementType("CSS_STRING_TOKEN");
  IElementType CSS_NUMBER = new CssElementType("CSS_NUMBER");
  IElementType CSS_HASH = new CssElementType("CSS_HASH");
  IElementType CSS_FUNCTION_TOKEN = new CssElementType("CSS_FUNCTION_TOKEN");
  IElementType CSS_URI_START = new CssElementType("CSS_URI_START");
  IElementType CSS_URL = new CssElementType("CSS_URL");
  IElementType CSS_UNICODE_RANGE = new CssElementType("CSS_UNICODE_RANGE");
  IElementType CSS_COMMENT = new CssElementType("CSS_COMMENT");
  IElementType CSS_BAD_CHARACTER = new CssElementType("CSS_BAD_CHARACTER");
  IElementType CSS_IMPORTANT = new CssElementType("CSS_IMPORTANT");
  IElementType CSS_ATKEYWORD = new CssElementType("CSS_ATKEYWORD");
  IElementType CSS_IMPORT_SYM = new CssElementType("CSS_IMPORT_SYM");
  IElementType CSS_MEDIA_SYM = new CssElementType("CSS_MEDIA_SYM");
  IElementType CSS_CHARSET_SYM = new CssElementType("CSS_CHARSET_SYM");
  IElementType CSS_PAGE_SYM = new CssElementType("CSS_PAGE_SYM");
  IElementType CSS_FONTFACE_SYM = new CssElementType("CSS_FONTFACE_SYM");
  IElementType CSS_KEYFRAMES_SYM = new CssElementType("CSS_KEYFRAMES_SYM");
  IElementType CSS_SUPPORTS_SYM = new CssElementType("CSS_SUPPORTS_SYM");
  IElementType CSS_NAMESPACE_SYM = new CssElementType("CSS_NAMESPACE_SYM");

  IElementType CSS_LBRACE = new CssElementType("CSS_LBRACE");
  IElementType CSS_RBRACE = new CssElementType("CSS_RBRACE");
  IElementType CSS_LPAREN = new CssElementType("CSS_LPAREN");
  IElementType CSS_RPAREN = new CssElementType("CSS_RPAREN");
  IElementType CSS_LBRACKET = new CssElementType("CSS_LBRACKET");
  IElementType CSS_RBRACKET = new CssElementType("CSS_RBRACKET");
  IElementType CSS_COLON = new CssElementType("CSS_COLON");
  IElementType CSS_SEMICOLON = new CssElementType("CSS_SEMICOLON");
  IElementType CSS_COMMA = new CssElementType("CSS_COMMA");
  IElementType CSS_PERIOD = new CssElementType("CSS_PERIOD");
  IElementType CSS_PLUS = new CssElementType("CSS_PLUS");
  IElementType CSS_MINUS = new CssElementType("CSS_MINUS");
  IElementType CSS_ASTERISK = new CssElementType("CSS_ASTERISK");
  IElementType CSS_SLASH = new CssElementType("CSS_SLASH");
  IElementType CSS_PERCENT = new CssElementType("CSS_PERCENT");
  IElementType CSS_GREATER = new CssElementType("CSS_GREATER");
  IElementType CSS_TILDA = new CssElementType("CSS_TILDA");
  IElementType CSS_EQ = new CssElementType("CSS_EQ");
  IElementType CSS_INCLUDES = new CssElementType("CSS_INCLUDES");
  IElementType CSS_DASHMATCH = new CssElementType("CSS_DASHMATCH");
  IElementType CSS_BEGINS_WITH = new CssElementType("CSS_BEGINS_WITH");
  IElementType CSS_ENDS_WITH = new CssElementType("CSS_ENDS_WITH");
  IElementType CSS_CONTAINS = new CssElementType("CSS_CONTAINS");
  IElementType CSS_PIPE = new CssElementType("CSS_PIPE");

  // identifiers as the highlighting lexer tells them apart by their place
  IElementType CSS_PROPERTY_NAME = new CssElementType("CSS_PROPERTY_NAME");
  IElementType CSS_PROPERTY_VALUE = new CssElementType("CSS_PROPERTY_VALUE");
  IElementType CSS_TAG_NAME = new CssElementType("CSS_TAG_NAME");
  IElementType CSS_CLASS_NAME = new CssElementType("CSS_CLASS_NAME");
  IElementType CSS_ATTRIBUTE_NAME = new CssElementType("CSS_ATTRIBUTE_NAME");
  IElementType CSS_PSEUDO = new CssElementType("CSS_PSEUDO");
  IElementType CSS_COLOR = new CssElementType("CSS_COLOR");

  // nodes
  IElementType CSS_RULESET_LIST = new CssElementType("CSS_RULESET_LIST", CssRulesetListImpl::new);
  IElementType CSS_RULESET = new CssElementType("CSS_RULESET", CssRulesetImpl::new);
  IElementType CSS_SELECTOR_LIST = new CssElementType("CSS_SELECTOR_LIST", CssSelectorListImpl::new);
  IElementType CSS_SELECTOR = new CssElementType("CSS_SELECTOR", CssSelectorImpl::new);
  IElementType CSS_SIMPLE_SELECTOR = new CssElementType("CSS_SIMPLE_SELECTOR", CssSimpleSelectorImpl::new);
  IElementType CSS_CLASS = new CssElementType("CSS_CLASS", CssSelectorSuffixImpl::new);
  IElementType CSS_IDSELECTOR = new CssElementType("CSS_IDSELECTOR", CssSelectorSuffixImpl::new);
  IElementType CSS_PSEUDO_SELECTOR = new CssElementType("CSS_PSEUDO_SELECTOR", CssSelectorSuffixImpl::new);
  IElementType CSS_ATTRIBUTE = new CssElementType("CSS_ATTRIBUTE", CssSelectorSuffixImpl::new);
  IElementType CSS_DECLARATION_BLOCK = new CssElementType("CSS_DECLARATION_BLOCK", CssBlockImpl::new);
  IElementType CSS_DECLARATION = new CssElementType("CSS_DECLARATION", CssDeclarationImpl::new);
  IElementType CSS_TERM_LIST = new CssElementType("CSS_TERM_LIST", CssTermListImpl::new);
  IElementType CSS_TERM = new CssElementType("CSS_TERM", CssTermImpl::new);
  IElementType CSS_NUMBER_TERM = new CssElementType("CSS_NUMBER_TERM", CssElementImpl::new);
  IElementType CSS_FUNCTION = new CssElementType("CSS_FUNCTION", CssFunctionImpl::new);
  IElementType CSS_STRING = new CssElementType("CSS_STRING", CssStringImpl::new);
  IElementType CSS_URI = new CssElementType("CSS_URI", CssUriImpl::new);
  IElementType CSS_IMPORT = new CssElementType("CSS_IMPORT", CssImportImpl::new);
  IElementType CSS_CHARSET = new CssElementType("CSS_CHARSET", CssAtRuleImpl::new);
  IElementType CSS_NAMESPACE = new CssElementType("CSS_NAMESPACE", CssAtRuleImpl::new);
  IElementType CSS_MEDIA = new CssElementType("CSS_MEDIA", CssAtRuleImpl::new);
  IElementType CSS_SUPPORTS = new CssElementType("CSS_SUPPORTS", CssAtRuleImpl::new);
  IElementType CSS_PAGE = new CssElementType("CSS_PAGE", CssAtRuleImpl::new);
  IElementType CSS_FONTFACE = new CssElementType("CSS_FONTFACE", CssAtRuleImpl::new);
  IElementType CSS_KEYFRAMES_RULE = new CssElementType("CSS_KEYFRAMES_RULE", CssAtRuleImpl::new);
  IElementType CSS_AT_RULE = new CssElementType("CSS_AT_RULE", CssAtRuleImpl::new);
  /** The text between an at-rule's keyword and its block or semicolon. */
  IElementType CSS_AT_RULE_PRELUDE = new CssElementType("CSS_AT_RULE_PRELUDE", CssElementImpl::new);
  IElementType CSS_MATH_EXPRESSION = new CssElementType("CSS_MATH_EXPRESSION", CssElementImpl::new);
  /** The media queries after the address of an import. */
  IElementType CSS_MEDIUM_LIST = new CssElementType("CSS_MEDIUM_LIST", CssMediumListImpl::new);

  TokenSet COMMENTS = TokenSet.create(CSS_COMMENT);
  TokenSet BRACES = TokenSet.create(CSS_LBRACE, CSS_RBRACE);
  TokenSet AT_KEYWORDS = TokenSet.create(CSS_ATKEYWORD, CSS_IMPORT_SYM, CSS_MEDIA_SYM, CSS_CHARSET_SYM, CSS_PAGE_SYM, CSS_FONTFACE_SYM,
                                         CSS_KEYFRAMES_SYM, CSS_SUPPORTS_SYM, CSS_NAMESPACE_SYM);
  TokenSet OPERATORS = TokenSet.create(CSS_PLUS, CSS_MINUS, CSS_ASTERISK, CSS_SLASH, CSS_PERCENT, CSS_GREATER, CSS_TILDA, CSS_EQ,
                                       CSS_INCLUDES, CSS_DASHMATCH, CSS_BEGINS_WITH, CSS_ENDS_WITH, CSS_CONTAINS, CSS_PIPE);

  /** The stylesheet node of plain CSS files. */
  com.intellij.psi.css.impl.stubs.CssStylesheetStubElementType CSS_STYLESHEET =
    new com.intellij.psi.css.impl.stubs.CssStylesheetStubElementType("CSS_STYLESHEET", CSSLanguage.INSTANCE);

  /**
   * The type of a declaration block that a dialect parses as a node of its own type: closed by the parser, its node is made by
   * createNode (without text); collapsed, it is parsed when first asked for its children.
   */
  class CssDeclarationBlockElementType extends com.intellij.psi.tree.IReparseableElementType implements com.intellij.psi.tree.ICompositeElementType {
    public CssDeclarationBlockElementType(String debugName, com.intellij.lang.Language language) { super(debugName, language); }

    @Override
    public com.intellij.lang.ASTNode createCompositeNode() {
      com.intellij.lang.ASTNode node = createNode(null);
      return node != null ? node : new CssBlockImpl(this);
    }
  }
}
