// Stand-in for the host IDE's CSS plug-in: the CSS parser. A recursive descent over the builder: style sheet, rulesets, selectors,
// blocks, declarations, values (terms, functions, strings, urls) and at-rules. A style sheet dialect extends it and overrides the
// parse methods where its syntax differs, calling back into these for the CSS parts.
package com.intellij.psi.css.impl.parsing;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.TokenType;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

public class CssParser implements PsiParser {
  /** Operators of math expressions (CssMathParser). */
  public static final TokenSet MATH_OPERATORS = TokenSet.create(CssElementTypes.CSS_PLUS, CssElementTypes.CSS_MINUS,
                                                                CssElementTypes.CSS_ASTERISK, CssElementTypes.CSS_SLASH);
  protected static final TokenSet COMBINATORS = TokenSet.create(CssElementTypes.CSS_GREATER, CssElementTypes.CSS_PLUS,
                                                                CssElementTypes.CSS_TILDA);
  protected PsiBuilder myBuilder;

  @Override
  public ASTNode parse(IElementType root, PsiBuilder builder) {
    myBuilder = builder;
    PsiBuilder.Marker rootMarker = builder.mark();
    parseStylesheet();
    rootMarker.done(root);
    return builder.getTreeBuilt();
  }

  public PsiBuilder getBuilder() { return myBuilder; }

  /** The type of the style sheet node under the file node. */
  protected IElementType getStylesheetElementType() { return CssElementTypes.CSS_STYLESHEET; }

  /** The type of the node around an operation that CssMathParser parses. */
  protected IElementType getMathOperationElementType() { return CssElementTypes.CSS_MATH_EXPRESSION; }

  // builder helpers

  protected IElementType getTokenType() { return myBuilder.getTokenType(); }
  protected String getTokenText() { return myBuilder.getTokenText(); }
  protected boolean eof() { return myBuilder.eof(); }
  protected void advance() { myBuilder.advanceLexer(); }
  protected PsiBuilder.Marker mark() { return myBuilder.mark(); }
  protected void error(String message) { myBuilder.error(message); }

  protected boolean at(IElementType type) { return myBuilder.getTokenType() == type; }

  /** Takes the token when it is of the type, else adds an error. */
  protected boolean expect(IElementType type, String message) {
    if (at(type)) {
      advance();
      return true;
    }
    error(message);
    return false;
  }

  /** True when white space or a comment comes right before the current token. */
  protected boolean whitespaceBefore() {
    IElementType previous = myBuilder.rawLookup(-1);
    return previous == TokenType.WHITE_SPACE || CssElementTypes.COMMENTS.contains(previous) || isDialectComment(previous);
  }

  protected boolean isDialectComment(IElementType type) { return false; }

  /** Takes one token into an error element. */
  protected void errorAndAdvance(String message) {
    PsiBuilder.Marker error = mark();
    advance();
    error.error(message);
  }

  // style sheet and blocks

  protected void parseStylesheet() {
    PsiBuilder.Marker stylesheet = mark();
    PsiBuilder.Marker list = mark();
    while (!eof()) {
      if (!parseBlockItem(true)) errorAndAdvance("Unexpected token");
    }
    list.done(CssElementTypes.CSS_RULESET_LIST);
    stylesheet.done(getStylesheetElementType());
  }

  /** One item of the style sheet (top level) or of a block: an at-rule, a ruleset or a declaration. */
  protected boolean parseBlockItem(boolean topLevel) {
    IElementType type = getTokenType();
    if (type == null) return false;
    if (type == CssElementTypes.CSS_SEMICOLON) {
      advance();
      return true;
    }
    if (type == CssElementTypes.CSS_RBRACE) return false;
    if (CssElementTypes.AT_KEYWORDS.contains(type)) return parseAtRule();
    if (!topLevel && !isRulesetAhead()) return parseDeclaration();
    return parseRuleset();
  }

  /** True when a '{' comes before the next ';' or '}' (outside parentheses and brackets, and outside a dialect's inner braces). */
  protected boolean isRulesetAhead() {
    PsiBuilder.Marker start = mark();
    int depth = 0;
    boolean result = false;
    while (!eof()) {
      IElementType t = getTokenType();
      if (opensInnerBraces(t)) {
        while (!eof() && !at(CssElementTypes.CSS_RBRACE)) advance();
      }
      else if (t == CssElementTypes.CSS_LPAREN || t == CssElementTypes.CSS_LBRACKET) depth++;
      else if (t == CssElementTypes.CSS_RPAREN || t == CssElementTypes.CSS_RBRACKET) depth--;
      else if (depth <= 0 && t == CssElementTypes.CSS_LBRACE) { result = true; break; }
      else if (depth <= 0 && (t == CssElementTypes.CSS_SEMICOLON || t == CssElementTypes.CSS_RBRACE)) break;
      advance();
    }
    start.rollbackTo();
    return result;
  }

  /** True for a dialect's token that opens braces within an item (an interpolation): they are part of the item. */
  protected boolean opensInnerBraces(IElementType type) { return false; }

  /** A block in braces, of the given node type. */
  protected void parseBlock(IElementType blockType) {
    PsiBuilder.Marker block = mark();
    if (!expect(CssElementTypes.CSS_LBRACE, "'{' expected")) {
      block.drop();
      return;
    }
    parseBlockContent();
    expect(CssElementTypes.CSS_RBRACE, "'}' expected");
    block.done(blockType);
  }

  protected void parseBlock() { parseBlock(CssElementTypes.CSS_DECLARATION_BLOCK); }

  protected void parseBlockContent() {
    while (!eof() && !at(CssElementTypes.CSS_RBRACE)) {
      if (!parseBlockItem(false)) errorAndAdvance("Unexpected token");
    }
  }

  // rulesets and selectors

  protected boolean parseRuleset() {
    PsiBuilder.Marker ruleset = mark();
    parseSelectorList();
    if (at(CssElementTypes.CSS_LBRACE)) parseBlock();
    else error("'{' expected");
    ruleset.done(CssElementTypes.CSS_RULESET);
    return true;
  }

  protected void parseSelectorList() {
    PsiBuilder.Marker list = mark();
    parseSelector();
    while (at(CssElementTypes.CSS_COMMA)) {
      advance();
      parseSelector();
    }
    list.done(CssElementTypes.CSS_SELECTOR_LIST);
  }

  protected void parseSelector() {
    PsiBuilder.Marker selector = mark();
    if (COMBINATORS.contains(getTokenType())) advance(); // a nested selector may start with a combinator ("> li")
    if (!parseSimpleSelector()) error("Selector expected");
    while (!eof() && !isSelectorEnd()) {
      IElementType t = getTokenType();
      if (COMBINATORS.contains(t)) {
        advance();
        if (!parseSimpleSelector()) error("Selector expected");
        continue;
      }
      if (!parseSimpleSelector()) {
        errorAndAdvance("Unexpected token in selector");
      }
    }
    selector.done(CssElementTypes.CSS_SELECTOR);
  }

  /** True at what ends a selector: ',', '{', ';' or '}'. */
  protected boolean isSelectorEnd() {
    IElementType t = getTokenType();
    return t == CssElementTypes.CSS_COMMA || t == CssElementTypes.CSS_LBRACE || t == CssElementTypes.CSS_SEMICOLON
           || t == CssElementTypes.CSS_RBRACE;
  }

  /** An element name (or '*', or a keyframe percentage) followed by suffixes, with no white space between them. */
  protected boolean parseSimpleSelector() {
    PsiBuilder.Marker simple = mark();
    boolean any = false;
    IElementType t = getTokenType();
    if (t == CssElementTypes.CSS_IDENT || t == CssElementTypes.CSS_ASTERISK || t == CssElementTypes.CSS_NUMBER) {
      advance();
      any = true;
    }
    while (!eof() && !(any && whitespaceBefore()) && parseSelectorSuffix()) any = true;
    if (any) simple.done(CssElementTypes.CSS_SIMPLE_SELECTOR);
    else simple.drop();
    return any;
  }

  /** A class, id, attribute or pseudo selector suffix. */
  protected boolean parseSelectorSuffix() {
    IElementType t = getTokenType();
    if (t == CssElementTypes.CSS_PERIOD) {
      PsiBuilder.Marker m = mark();
      advance();
      if (at(CssElementTypes.CSS_IDENT) && !whitespaceBefore()) advance();
      else error("Class name expected");
      m.done(CssElementTypes.CSS_CLASS);
      return true;
    }
    if (t == CssElementTypes.CSS_HASH) {
      PsiBuilder.Marker m = mark();
      advance();
      m.done(CssElementTypes.CSS_IDSELECTOR);
      return true;
    }
    if (t == CssElementTypes.CSS_LBRACKET) {
      PsiBuilder.Marker m = mark();
      advance();
      while (!eof() && !at(CssElementTypes.CSS_RBRACKET) && !at(CssElementTypes.CSS_LBRACE)) advance();
      expect(CssElementTypes.CSS_RBRACKET, "']' expected");
      m.done(CssElementTypes.CSS_ATTRIBUTE);
      return true;
    }
    if (t == CssElementTypes.CSS_COLON) {
      PsiBuilder.Marker m = mark();
      advance();
      if (at(CssElementTypes.CSS_COLON)) advance();
      if (at(CssElementTypes.CSS_FUNCTION_TOKEN)) {
        advance();
        skipParenthesized();
      }
      else if (at(CssElementTypes.CSS_IDENT)) advance();
      else error("Pseudo class expected");
      m.done(CssElementTypes.CSS_PSEUDO_SELECTOR);
      return true;
    }
    return false;
  }

  /** Takes a balanced group in parentheses as it is. */
  protected void skipParenthesized() {
    if (!at(CssElementTypes.CSS_LPAREN)) return;
    int depth = 0;
    while (!eof()) {
      if (at(CssElementTypes.CSS_LPAREN)) depth++;
      else if (at(CssElementTypes.CSS_RPAREN)) depth--;
      advance();
      if (depth == 0) break;
    }
  }

  // declarations and values

  protected boolean parseDeclaration() {
    PsiBuilder.Marker declaration = mark();
    if (!parsePropertyName()) {
      declaration.drop();
      return false;
    }
    if (expect(CssElementTypes.CSS_COLON, "':' expected")) {
      parseTermList();
      if (at(CssElementTypes.CSS_IMPORTANT)) advance();
    }
    skipToStatementEnd();
    declaration.done(CssElementTypes.CSS_DECLARATION);
    if (at(CssElementTypes.CSS_SEMICOLON)) advance();
    return true;
  }

  protected boolean parsePropertyName() {
    if (at(CssElementTypes.CSS_ASTERISK)) advance(); // the star hack
    if (at(CssElementTypes.CSS_IDENT)) {
      advance();
      return true;
    }
    return false;
  }

  /** Takes what is left before the next ';' or '}' into an error. */
  protected void skipToStatementEnd() {
    if (eof() || at(CssElementTypes.CSS_SEMICOLON) || at(CssElementTypes.CSS_RBRACE)) return;
    PsiBuilder.Marker error = mark();
    while (!eof() && !at(CssElementTypes.CSS_SEMICOLON) && !at(CssElementTypes.CSS_RBRACE)) advance();
    error.error("';' expected");
  }

  /** A value: a term list node. */
  protected boolean parseTermList() {
    PsiBuilder.Marker list = mark();
    boolean any = false;
    while (!eof() && !isValueEnd()) {
      if (at(CssElementTypes.CSS_COMMA) || at(CssElementTypes.CSS_SLASH)) {
        advance();
        continue;
      }
      if (parseValueItem()) {
        any = true;
        continue;
      }
      errorAndAdvance("Unexpected token in value");
    }
    if (any) list.done(CssElementTypes.CSS_TERM_LIST);
    else {
      list.drop();
      error("Value expected");
    }
    return any;
  }

  protected boolean isValueEnd() {
    IElementType t = getTokenType();
    return t == CssElementTypes.CSS_SEMICOLON || t == CssElementTypes.CSS_RBRACE || t == CssElementTypes.CSS_RPAREN
           || t == CssElementTypes.CSS_IMPORTANT || t == CssElementTypes.CSS_LBRACE;
  }

  /** One item of a value; a dialect may parse an operation here. */
  protected boolean parseValueItem() { return parseTerm(); }

  /** One term: a number, identifier, color, string, function, url or unicode range, in a term node. */
  public boolean parseTerm() {
    IElementType t = getTokenType();
    PsiBuilder.Marker term = mark();
    if (t == CssElementTypes.CSS_NUMBER) {
      PsiBuilder.Marker number = mark();
      advance();
      number.done(CssElementTypes.CSS_NUMBER_TERM);
    }
    else if (t == CssElementTypes.CSS_IDENT || t == CssElementTypes.CSS_HASH || t == CssElementTypes.CSS_UNICODE_RANGE) {
      advance();
    }
    else if (t == CssElementTypes.CSS_STRING_TOKEN) {
      parseString();
    }
    else if (t == CssElementTypes.CSS_FUNCTION_TOKEN) {
      parseFunction();
    }
    else if (t == CssElementTypes.CSS_URI_START) {
      parseUri();
    }
    else if (!parseDialectTerm()) {
      term.drop();
      return false;
    }
    term.done(CssElementTypes.CSS_TERM);
    return true;
  }

  /** A term of the dialect (inside the term node); false when there is none. */
  protected boolean parseDialectTerm() { return false; }

  protected void parseString() {
    PsiBuilder.Marker string = mark();
    advance();
    string.done(CssElementTypes.CSS_STRING);
  }

  protected void parseFunction() {
    PsiBuilder.Marker function = mark();
    advance();
    if (expect(CssElementTypes.CSS_LPAREN, "'(' expected")) {
      if (!at(CssElementTypes.CSS_RPAREN)) parseFunctionArguments();
      expect(CssElementTypes.CSS_RPAREN, "')' expected");
    }
    function.done(CssElementTypes.CSS_FUNCTION);
  }

  protected void parseFunctionArguments() {
    PsiBuilder.Marker list = mark();
    while (!eof() && !at(CssElementTypes.CSS_RPAREN) && !at(CssElementTypes.CSS_SEMICOLON) && !at(CssElementTypes.CSS_RBRACE)) {
      IElementType t = getTokenType();
      if (t == CssElementTypes.CSS_COMMA || t == CssElementTypes.CSS_SLASH || t == CssElementTypes.CSS_EQ
          || t == CssElementTypes.CSS_COLON || t == CssElementTypes.CSS_IDENT && "and".equals(getTokenText())) {
        advance();
        continue;
      }
      if (!parseValueItem()) errorAndAdvance("Unexpected token in arguments");
    }
    list.done(CssElementTypes.CSS_TERM_LIST);
  }

  protected void parseUri() {
    PsiBuilder.Marker uri = mark();
    advance();
    if (at(CssElementTypes.CSS_STRING_TOKEN)) parseString();
    else if (at(CssElementTypes.CSS_URL)) advance();
    expect(CssElementTypes.CSS_RPAREN, "')' expected");
    uri.done(CssElementTypes.CSS_URI);
  }

  // at-rules

  protected boolean parseAtRule() {
    IElementType t = getTokenType();
    if (t == CssElementTypes.CSS_IMPORT_SYM) return parseImport();
    PsiBuilder.Marker rule = mark();
    advance();
    if (t == CssElementTypes.CSS_KEYFRAMES_SYM) {
      parseAtRulePrelude();
      if (expect(CssElementTypes.CSS_LBRACE, "'{' expected")) {
        while (!eof() && !at(CssElementTypes.CSS_RBRACE)) {
          if (!parseRuleset()) errorAndAdvance("Keyframe expected");
        }
        expect(CssElementTypes.CSS_RBRACE, "'}' expected");
      }
      rule.done(CssElementTypes.CSS_KEYFRAMES_RULE);
      return true;
    }
    parseAtRulePrelude();
    if (at(CssElementTypes.CSS_LBRACE)) parseBlock();
    else if (!at(CssElementTypes.CSS_RBRACE)) expect(CssElementTypes.CSS_SEMICOLON, "';' expected");
    rule.done(atRuleElementType(t));
    return true;
  }

  protected IElementType atRuleElementType(IElementType keyword) {
    if (keyword == CssElementTypes.CSS_MEDIA_SYM) return CssElementTypes.CSS_MEDIA;
    if (keyword == CssElementTypes.CSS_CHARSET_SYM) return CssElementTypes.CSS_CHARSET;
    if (keyword == CssElementTypes.CSS_PAGE_SYM) return CssElementTypes.CSS_PAGE;
    if (keyword == CssElementTypes.CSS_FONTFACE_SYM) return CssElementTypes.CSS_FONTFACE;
    if (keyword == CssElementTypes.CSS_SUPPORTS_SYM) return CssElementTypes.CSS_SUPPORTS;
    if (keyword == CssElementTypes.CSS_NAMESPACE_SYM) return CssElementTypes.CSS_NAMESPACE;
    return CssElementTypes.CSS_AT_RULE;
  }

  /** The text between the at-keyword and the block or semicolon, in a prelude node. */
  protected void parseAtRulePrelude() {
    if (eof() || at(CssElementTypes.CSS_LBRACE) || at(CssElementTypes.CSS_SEMICOLON) || at(CssElementTypes.CSS_RBRACE)) return;
    PsiBuilder.Marker prelude = mark();
    while (!eof() && !at(CssElementTypes.CSS_LBRACE) && !at(CssElementTypes.CSS_SEMICOLON) && !at(CssElementTypes.CSS_RBRACE)) {
      if (!parsePreludeItem()) advance();
    }
    prelude.done(CssElementTypes.CSS_AT_RULE_PRELUDE);
  }

  /** A part of a prelude that is more than a token (strings, functions, urls); false to take the token as it is. */
  protected boolean parsePreludeItem() {
    IElementType t = getTokenType();
    if (t == CssElementTypes.CSS_STRING_TOKEN || t == CssElementTypes.CSS_URI_START || t == CssElementTypes.CSS_FUNCTION_TOKEN) {
      return parseTerm();
    }
    return false;
  }

  protected boolean parseImport() {
    PsiBuilder.Marker rule = mark();
    advance();
    parseImportBody();
    if (!at(CssElementTypes.CSS_RBRACE)) expect(CssElementTypes.CSS_SEMICOLON, "';' expected");
    rule.done(CssElementTypes.CSS_IMPORT);
    return true;
  }

  /** The address and media list of an import. */
  protected void parseImportBody() {
    if (at(CssElementTypes.CSS_STRING_TOKEN)) parseString();
    else if (at(CssElementTypes.CSS_URI_START)) parseUri();
    else error("Import address expected");
    while (!eof() && !at(CssElementTypes.CSS_SEMICOLON) && !at(CssElementTypes.CSS_RBRACE) && !at(CssElementTypes.CSS_LBRACE)) {
      if (!parsePreludeItem()) advance();
    }
  }
}
