package org.jetbrains.plugins.scss.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.parsing.CssParser;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;

import org.jetbrains.plugins.scss.SCSSElementTypes;
import org.jetbrains.plugins.scss.lexer.SCSSTokenTypes;

/**
 * The SCSS parser: the CSS parser with nested rulesets, variables, mixins and their includes, functions, the control directives
 * (if, for, each, while), extend, content, at-root, nested properties, placeholder selectors, interpolation and expressions in
 * values. Where blocks start and statements end is asked of hooks (braces and semicolons here), which the indented Sass syntax
 * answers by lines and indentation.
 */
public class SCSSParser extends CssParser {
  /** Parsing the selectors of an @extend: a placeholder there is a use (a simple selector), not a declaration. */
  private boolean myInExtend;

  @Override
  public ASTNode parse(IElementType root, PsiBuilder builder) {
    // File roots go through the CSS parser. Any other root is a lazily parsed block, whose text
    // may or may not start with '{'.
    if (root instanceof IFileElementType) return super.parse(root, builder);
    // a block collapsed by a parser and parsed on its own: its items under the block's node
    myBuilder = builder;
    PsiBuilder.Marker rootMarker = mark();
    // Whatever is left after the block content becomes error tokens, so the root node covers the
    // whole text.
    parseLazyBlockContent();
    while (!eof()) errorAndAdvance("Unexpected token");
    rootMarker.done(root);
    return builder.getTreeBuilt();
  }

  protected void parseLazyBlockContent() {
    // Both braces are optional, so one method serves block text with or without them.
    if (at(CssElementTypes.CSS_LBRACE)) advance();
    parseBlockContent();
    if (at(CssElementTypes.CSS_RBRACE)) advance();
  }

  @Override
  protected IElementType getStylesheetElementType() {
    return SCSSElementTypes.SCSS_STYLESHEET;
  }

  @Override
  protected IElementType getMathOperationElementType() {
    return SCSSElementTypes.SCSS_OPERATION;
  }

  // hooks of the syntax

  protected IElementType declarationBlockType() {
    return CssElementTypes.CSS_DECLARATION_BLOCK;
  }

  protected IElementType functionBodyType() {
    return SCSSElementTypes.SCSS_FUNCTION_BODY;
  }

  protected IElementType mixinDeclarationType() {
    return SCSSElementTypes.SCSS_MIXIN_DECLARATION;
  }

  /** A block starts at the current token. */
  protected boolean atBlockStart() {
    return at(CssElementTypes.CSS_LBRACE);
  }

  /** The current statement ends before the current token. */
  protected boolean atStatementEnd() {
    // A '}' also ends a statement, so the last statement of a block may omit its ';'.
    return eof() || at(CssElementTypes.CSS_SEMICOLON) || at(CssElementTypes.CSS_RBRACE);
  }

  /** Takes the token that ends a statement, when there is one. */
  protected void consumeStatementEnd() {
    if (at(CssElementTypes.CSS_SEMICOLON)) advance();
  }

  /** An @else of the @if just parsed comes next. */
  protected boolean atElse() {
    return at(SCSSTokenTypes.ELSE_SYM);
  }

  protected String blockExpectedMessage() {
    return "'{' expected";
  }

  protected String statementEndExpectedMessage() {
    return "';' expected";
  }

  /** After "name:" of a nested property, its block comes (maybe after a value). */
  protected boolean isNestedPropertyBlockAhead() {
    // With braces, a nested property's block starts the same way a ruleset does, so the ruleset
    // lookahead decides.
    return isRulesetAhead();
  }

  @Override
  protected boolean isDialectComment(IElementType type) {
    return type == SCSSTokenTypes.LINE_COMMENT;
  }

  // blocks and items

  @Override
  protected void parseBlock() {
    parseBlock(declarationBlockType());
  }

  @Override
  protected boolean parseBlockItem(boolean topLevel) {
    int start = myBuilder.getCurrentOffset();
    boolean parsed = parseItem(topLevel);
    // When an item claims success without moving, one token is taken as an error, so the block
    // loop cannot spin on the same position.
    if (parsed && !eof() && myBuilder.getCurrentOffset() == start) errorAndAdvance("Unexpected token");
    return parsed;
  }

  private boolean parseItem(boolean topLevel) {
    IElementType type = getTokenType();
    // A null token type is the end of input: nothing is parsed.
    if (type == null) return false;
    if (type == SCSSTokenTypes.VARIABLE) return parseVariableDeclaration();
    if (type == SCSSTokenTypes.MIXIN_SYM) return parseMixinDeclaration();
    if (type == SCSSTokenTypes.INCLUDE_SYM) return parseInclude();
    if (type == SCSSTokenTypes.FUNCTION_SYM) return parseFunctionDeclaration();
    if (type == SCSSTokenTypes.RETURN_SYM) return parseExpressionStatement(SCSSElementTypes.SCSS_RETURN_STATEMENT);
    if (type == SCSSTokenTypes.DEBUG_SYM) return parseExpressionStatement(SCSSElementTypes.SCSS_DEBUG_STATEMENT);
    if (type == SCSSTokenTypes.WARN_SYM) return parseExpressionStatement(SCSSElementTypes.SCSS_WARN_STATEMENT);
    if (type == SCSSTokenTypes.ERROR_SYM) return parseExpressionStatement(SCSSElementTypes.SCSS_ERROR_STATEMENT);
    if (type == SCSSTokenTypes.IF_SYM) return parseIf();
    if (type == SCSSTokenTypes.FOR_SYM) return parseLoop(SCSSElementTypes.SCSS_FOR_STATEMENT);
    if (type == SCSSTokenTypes.EACH_SYM) return parseLoop(SCSSElementTypes.SCSS_EACH_STATEMENT);
    if (type == SCSSTokenTypes.WHILE_SYM) return parseLoop(SCSSElementTypes.SCSS_WHILE_STATEMENT);
    if (type == SCSSTokenTypes.EXTEND_SYM) return parseExtend();
    if (type == SCSSTokenTypes.CONTENT_SYM) return parseContent();
    if (type == SCSSTokenTypes.AT_ROOT_SYM) return parseAtRoot();
    // An @else that parseIf did not take is stray. It is reported and skipped as a handled item.
    if (type == SCSSTokenTypes.ELSE_SYM) {
      errorAndAdvance("@else without @if");
      return true;
    }
    // Tried only inside blocks. At top level "a:hover {" is left to the CSS item parser.
    if (!topLevel && isNestedPropertyAhead()) return parseNestedProperty();
    return super.parseBlockItem(topLevel);
  }

  @Override
  protected boolean parseRuleset() {
    PsiBuilder.Marker ruleset = mark();
    parseSelectorList();
    // A missing block yields an error, and the ruleset node is still closed.
    parseDirectiveBlock(declarationBlockType());
    ruleset.done(CssElementTypes.CSS_RULESET);
    return true;
  }

  @Override
  protected void skipToStatementEnd() {
    // Already at the end: no error marker is made, so a well-formed statement gets no empty error
    // node.
    if (atStatementEnd()) return;
    PsiBuilder.Marker error = mark();
    while (!atStatementEnd()) advance();
    error.error(statementEndExpectedMessage());
  }

  /** The block of a directive, or an error when there is none. */
  private void parseDirectiveBlock(IElementType blockType) {
    if (atBlockStart()) parseBlock(blockType);
    else error(blockExpectedMessage());
  }

  // variables, mixins, functions

  protected boolean parseVariableDeclaration() {
    PsiBuilder.Marker declaration = mark();
    parseVariable();
    // On a missing colon, the value and flags are not parsed, and skipToStatementEnd marks the
    // rest as one error.
    if (expect(CssElementTypes.CSS_COLON, "':' expected")) {
      parseTermList();
      while (SCSSTokenTypes.FLAGS.contains(getTokenType())) advance();
    }
    skipToStatementEnd();
    // Closed before consumeStatementEnd, so the ';' sits outside the declaration node; the other
    // statements follow the same order.
    declaration.done(SCSSElementTypes.SCSS_VARIABLE_DECLARATION);
    consumeStatementEnd();
    return true;
  }

  private void parseVariable() {
    PsiBuilder.Marker variable = mark();
    // The caller stands on the VARIABLE token, and the node wraps exactly that token.
    advance();
    variable.done(SCSSElementTypes.SCSS_VARIABLE);
  }

  protected boolean parseMixinDeclaration() {
    PsiBuilder.Marker mixin = mark();
    advance();
    // A missing name is reported, and parsing goes on with the parameters and block.
    if (at(SCSSTokenTypes.MIXIN)) advance();
    else error("Mixin name expected");
    if (at(CssElementTypes.CSS_LPAREN)) parseParameterList();
    parseDirectiveBlock(declarationBlockType());
    mixin.done(mixinDeclarationType());
    return true;
  }

  protected boolean parseFunctionDeclaration() {
    PsiBuilder.Marker function = mark();
    advance();
    // The name lexes as a function token when '(' follows it directly ("name("), otherwise as an
    // identifier.
    if (at(CssElementTypes.CSS_FUNCTION_TOKEN) || at(CssElementTypes.CSS_IDENT)) advance();
    else error("Function name expected");
    if (at(CssElementTypes.CSS_LPAREN)) parseParameterList();
    else error("'(' expected");
    parseDirectiveBlock(functionBodyType());
    function.done(SCSSElementTypes.SCSS_FUNCTION_DECLARATION);
    return true;
  }

  /** (), ($a, $b: default, $rest...) */
  private void parseParameterList() {
    PsiBuilder.Marker list = mark();
    advance();
    // A block start also ends the list, so a missing ')' does not swallow the body.
    while (!eof() && !at(CssElementTypes.CSS_RPAREN) && !atBlockStart()) {
      if (at(SCSSTokenTypes.VARIABLE)) {
        PsiBuilder.Marker parameter = mark();
        parseVariable();
        if (at(CssElementTypes.CSS_COLON)) {
          advance();
          while (!eof() && !at(CssElementTypes.CSS_COMMA) && !at(CssElementTypes.CSS_RPAREN) && !atBlockStart()) {
            // A default value ends at a comma, ')' or block start; other unparsable tokens become
            // errors one at a time.
            if (!parseValueItem()) errorAndAdvance("Unexpected token in the default value");
          }
        }
        // Takes the "..." of a rest parameter, e.g. "$args...", into the parameter node.
        skipRestArguments();
        parameter.done(SCSSElementTypes.PARAMETER);
      }
      else {
        errorAndAdvance("Parameter expected");
      }
      // Without a comma, only ')' may follow. Anything else ends the loop, and expect below
      // reports it.
      if (at(CssElementTypes.CSS_COMMA)) advance();
      else if (!at(CssElementTypes.CSS_RPAREN)) break;
    }
    expect(CssElementTypes.CSS_RPAREN, "')' expected");
    list.done(SCSSElementTypes.PARAMETER_LIST);
  }

  /** The "..." written right after a variable argument. */
  private void skipRestArguments() {
    while (at(CssElementTypes.CSS_PERIOD) && !whitespaceBefore()) advance();
  }

  protected boolean parseInclude() {
    PsiBuilder.Marker include = mark();
    advance();
    if (at(SCSSTokenTypes.MIXIN)) advance();
    else error("Mixin name expected");
    if (at(CssElementTypes.CSS_LPAREN)) {
      advance();
      // An empty "()" gets no argument node.
      if (!at(CssElementTypes.CSS_RPAREN)) parseFunctionArguments();
      expect(CssElementTypes.CSS_RPAREN, "')' expected");
    }
    // An include with a content block ends at its closing brace and takes no ';'.
    if (atBlockStart()) {
      // the content block the mixin's @content stands for
      parseBlock(declarationBlockType());
      include.done(SCSSElementTypes.SCSS_INCLUDE);
      return true;
    }
    skipToStatementEnd();
    include.done(SCSSElementTypes.SCSS_INCLUDE);
    consumeStatementEnd();
    return true;
  }

  private boolean parseContent() {
    PsiBuilder.Marker content = mark();
    advance();
    if (at(CssElementTypes.CSS_LPAREN)) {
      advance();
      if (!at(CssElementTypes.CSS_RPAREN)) parseFunctionArguments();
      expect(CssElementTypes.CSS_RPAREN, "')' expected");
    }
    skipToStatementEnd();
    content.done(SCSSElementTypes.SCSS_CONTENT_STATEMENT);
    consumeStatementEnd();
    return true;
  }

  /** @return, @debug, @warn, @error: the directive and an expression. */
  private boolean parseExpressionStatement(IElementType type) {
    PsiBuilder.Marker statement = mark();
    advance();
    // The expression is a term list; leftover tokens before the statement end become one error.
    parseTermList();
    skipToStatementEnd();
    statement.done(type);
    consumeStatementEnd();
    return true;
  }

  // control directives

  private boolean parseIf() {
    PsiBuilder.Marker statement = mark();
    advance();
    parseTermList();
    parseDirectiveBlock(declarationBlockType());
    // Each @else, or "@else if" with its condition, joins the same if-statement node.
    while (atElse()) {
      advance();
      // The "if" after @else is a plain identifier, not an @if token, so it is matched by text.
      if (at(CssElementTypes.CSS_IDENT) && "if".equals(getTokenText())) {
        advance();
        parseTermList();
      }
      parseDirectiveBlock(declarationBlockType());
    }
    statement.done(SCSSElementTypes.SCSS_IF_STATEMENT);
    return true;
  }

  /** @for $i from 1 through 3, @each $key, $value in $map, @while condition: the loop variables are parameters of the loop. */
  private boolean parseLoop(IElementType type) {
    PsiBuilder.Marker statement = mark();
    advance();
    // @while has no loop variables; its whole condition goes to parseTermList.
    if (type != SCSSElementTypes.SCSS_WHILE_STATEMENT) {
      while (at(SCSSTokenTypes.VARIABLE)) {
        PsiBuilder.Marker parameter = mark();
        parseVariable();
        parameter.done(SCSSElementTypes.PARAMETER);
        // Variables are separated by commas ("$key, $value"). The rest, such as "in $map" or "from
        // 1 through 3", is parsed as a term list.
        if (!at(CssElementTypes.CSS_COMMA)) break;
        advance();
      }
    }
    parseTermList();
    parseDirectiveBlock(declarationBlockType());
    statement.done(type);
    return true;
  }

  // @extend and @at-root

  private boolean parseExtend() {
    PsiBuilder.Marker extend = mark();
    advance();
    // The flag changes how '%' is read by the selector methods. The finally clears it even if
    // parsing throws, so later selectors read '%name' as a placeholder declaration again.
    myInExtend = true;
    try {
      parseSelectorList();
    }
    finally {
      myInExtend = false;
    }
    // isSelectorEnd stops the selector list at a flag, so !optional is taken here.
    if (at(SCSSTokenTypes.OPTIONAL)) advance();
    skipToStatementEnd();
    extend.done(SCSSElementTypes.SCSS_EXTEND_STATEMENT);
    consumeStatementEnd();
    return true;
  }

  /** @at-root, maybe with a query ((with: media) or (without: rule ...)), then a block or a ruleset. */
  private boolean parseAtRoot() {
    PsiBuilder.Marker atRoot = mark();
    advance();
    if (at(CssElementTypes.CSS_LPAREN)) {
      PsiBuilder.Marker query = mark();
      advance();
      // Any identifier is taken; the text "with" or "without" is not checked.
      if (at(CssElementTypes.CSS_IDENT)) advance();
      else error("with or without expected");
      expect(CssElementTypes.CSS_COLON, "':' expected");
      PsiBuilder.Marker value = mark();
      while (at(CssElementTypes.CSS_IDENT)) advance();
      value.done(SCSSElementTypes.SCSS_AT_ROOT_QUERY_VALUE);
      expect(CssElementTypes.CSS_RPAREN, "')' expected");
      query.done(SCSSElementTypes.SCSS_AT_ROOT_QUERY);
    }
    // Without a block, anything before the statement end is parsed as a ruleset, as in "@at-root
    // .a { }".
    if (atBlockStart()) parseBlock(declarationBlockType());
    else if (!atStatementEnd()) parseRuleset();
    else error(blockExpectedMessage());
    atRoot.done(SCSSElementTypes.SCSS_AT_ROOT);
    return true;
  }

  // nested properties

  /** "name:" followed by white space (or a block), and then the block of the nested properties. */
  private boolean isNestedPropertyAhead() {
    // Lookahead only. The marker is always rolled back, so nothing parsed here stays in the tree.
    PsiBuilder.Marker start = mark();
    try {
      if (!parsePropertyName() || !at(CssElementTypes.CSS_COLON)) return false;
      advance();
      // "a:hover" has no white space after the colon, so it is not a nested property; "font: bold
      // {" and "font:{" are.
      if (!atBlockStart() && !whitespaceBefore()) return false;
      return atBlockStart() || isNestedPropertyBlockAhead();
    }
    finally {
      start.rollbackTo();
    }
  }

  /** font: bold { family: serif } */
  private boolean parseNestedProperty() {
    PsiBuilder.Marker property = mark();
    parsePropertyName();
    expect(CssElementTypes.CSS_COLON, "':' expected");
    // The value before the block is optional: "font: { family: serif }" and "font: bold { ... }"
    // both parse.
    if (!atBlockStart()) parseTermList();
    parseDirectiveBlock(declarationBlockType());
    property.done(SCSSElementTypes.SCSS_PROPERTY_RULESET);
    return true;
  }

  @Override
  protected boolean parsePropertyName() {
    // A leading '*' is taken as part of the name, so "*zoom" reads as a property name.
    if (at(CssElementTypes.CSS_ASTERISK)) advance();
    if (!at(CssElementTypes.CSS_IDENT) && !at(SCSSTokenTypes.INTERPOLATION_PREFIX)) return false;
    parseNameParts();
    return true;
  }

  /** Identifiers and interpolations written together (no white space between): one name. */
  private void parseNameParts() {
    // Parts join only without white space: "font-#{$side}" is one name, "a #{$b}" is two.
    do {
      if (at(SCSSTokenTypes.INTERPOLATION_PREFIX)) parseInterpolation();
      else advance();
    }
    while (!eof() && !whitespaceBefore() && (at(CssElementTypes.CSS_IDENT) || at(SCSSTokenTypes.INTERPOLATION_PREFIX)));
  }

  private void parseInterpolation() {
    PsiBuilder.Marker interpolation = mark();
    advance();
    // A ';' also stops the scan, so an unclosed "#{" does not eat the following statements; expect
    // then reports the missing '}'.
    while (!eof() && !at(SCSSTokenTypes.INTERPOLATION_SUFFIX) && !at(CssElementTypes.CSS_SEMICOLON)) {
      if (at(CssElementTypes.CSS_COMMA)) advance();
      else if (!parseValueItem()) errorAndAdvance("Unexpected token in interpolation");
    }
    expect(SCSSTokenTypes.INTERPOLATION_SUFFIX, "'}' expected");
    interpolation.done(SCSSElementTypes.SCSS_INTERPOLATION);
  }

  // selectors

  /** A selector also ends before a flag (the !optional of an @extend). */
  @Override
  protected boolean isSelectorEnd() {
    return super.isSelectorEnd() || SCSSTokenTypes.FLAGS.contains(getTokenType());
  }

  /**
   * An element name (identifiers, '&amp;', interpolations written together; '*' or a keyframe percentage) and the suffixes after it,
   * with no white space between them. In @extend, %name is the use of a placeholder.
   */
  @Override
  protected boolean parseSimpleSelector() {
    PsiBuilder.Marker simple = mark();
    boolean any = false;
    // After '*' or a number, a name must be glued on; after white space, a new simple selector
    // begins.
    if (at(CssElementTypes.CSS_ASTERISK) || at(CssElementTypes.CSS_NUMBER)) {
      advance();
      any = true;
    }
    while (!eof() && !(any && whitespaceBefore())
           && (at(CssElementTypes.CSS_IDENT) || at(SCSSTokenTypes.AMPERSAND) || at(SCSSTokenTypes.INTERPOLATION_PREFIX))) {
      if (at(SCSSTokenTypes.INTERPOLATION_PREFIX)) parseInterpolation();
      else advance();
      any = true;
    }
    // Only in @extend, and only before any name: "%toolbar" there is one simple selector.
    // Elsewhere, '%' goes to parseSelectorSuffix as a placeholder declaration.
    if (myInExtend && !any && at(CssElementTypes.CSS_PERCENT)) {
      advance();
      if (at(CssElementTypes.CSS_IDENT) && !whitespaceBefore()) advance();
      else error("Placeholder name expected");
      any = true;
    }
    while (!eof() && !(any && whitespaceBefore()) && parseSelectorSuffix()) any = true;
    // Suffixes are taken only while glued to what came before. If nothing was taken, the marker is
    // dropped, so no empty selector node is left.
    if (any) simple.done(CssElementTypes.CSS_SIMPLE_SELECTOR);
    else simple.drop();
    return any;
  }

  @Override
  protected boolean parseSelectorSuffix() {
    if (at(CssElementTypes.CSS_PERCENT) && !myInExtend) {
      PsiBuilder.Marker placeholder = mark();
      advance();
      // The first part must be a glued identifier; later parts may be interpolations, as in
      // "%btn-#{$x}".
      if (at(CssElementTypes.CSS_IDENT) && !whitespaceBefore()) parseNameParts();
      else error("Placeholder name expected");
      placeholder.done(SCSSElementTypes.SCSS_PLACEHOLDER_SELECTOR);
      return true;
    }
    if (at(CssElementTypes.CSS_PERIOD)) {
      PsiBuilder.Marker className = mark();
      advance();
      // A class name may start with an interpolation, as in ".#{$name}".
      if ((at(CssElementTypes.CSS_IDENT) || at(SCSSTokenTypes.INTERPOLATION_PREFIX)) && !whitespaceBefore()) parseNameParts();
      else error("Class name expected");
      className.done(CssElementTypes.CSS_CLASS);
      return true;
    }
    return super.parseSelectorSuffix();
  }

  // at-rules

  @Override
  protected boolean parseAtRule() {
    IElementType keyword = getTokenType();
    // @import has its own grammar of comma-separated addresses.
    if (keyword == CssElementTypes.CSS_IMPORT_SYM) return parseImport();
    PsiBuilder.Marker rule = mark();
    advance();
    parseAtRulePrelude();
    // An at-rule with a block takes no ';'. Without a block, leftovers become one error and the
    // ';' is taken.
    if (atBlockStart()) {
      parseBlock(declarationBlockType());
    }
    else {
      skipToStatementEnd();
      consumeStatementEnd();
    }
    // The node type comes from the keyword read before advance.
    rule.done(atRuleElementType(keyword));
    return true;
  }

  private boolean atPreludeEnd() {
    return eof() || atBlockStart() || atStatementEnd();
  }

  @Override
  protected void parseAtRulePrelude() {
    if (atPreludeEnd()) return;
    PsiBuilder.Marker prelude = mark();
    while (!atPreludeEnd()) {
      // Tokens that no prelude item takes stay as plain tokens in the prelude, one at a time, so
      // the loop always moves.
      if (!parsePreludeItem()) advance();
    }
    prelude.done(CssElementTypes.CSS_AT_RULE_PRELUDE);
  }

  @Override
  protected boolean parsePreludeItem() {
    // Variables and interpolations in a prelude, as in "@media #{$query}", are parsed as terms.
    if (at(SCSSTokenTypes.VARIABLE) || at(SCSSTokenTypes.INTERPOLATION_PREFIX)) return parseTerm();
    return super.parsePreludeItem();
  }

  @Override
  protected boolean parseImport() {
    PsiBuilder.Marker rule = mark();
    advance();
    parseImportBody();
    skipToStatementEnd();
    consumeStatementEnd();
    rule.done(CssElementTypes.CSS_IMPORT);
    return true;
  }

  /** One or more addresses separated by commas, then the media queries (and a supports() condition), if any. */
  @Override
  protected void parseImportBody() {
    while (true) {
      if (at(CssElementTypes.CSS_STRING_TOKEN)) parseString();
      else if (at(CssElementTypes.CSS_URI_START)) parseUri();
      else if (!parseUnquotedImportAddress()) {
        // The body stops at an unusable address; parseImport then marks the rest as one error.
        error("Import address expected");
        return;
      }
      if (!at(CssElementTypes.CSS_COMMA)) break;
      advance();
    }
    if (atStatementEnd()) return;
    PsiBuilder.Marker media = mark();
    while (!atStatementEnd()) {
      if (!parsePreludeItem()) advance();
    }
    media.done(CssElementTypes.CSS_MEDIUM_LIST);
  }

  /** An import address without quotes, which SCSS does not take. */
  protected boolean parseUnquotedImportAddress() {
    // Always false here, so an address needs quotes or url(); a subclass may override this.
    return false;
  }

  // values

  @Override
  protected boolean isValueEnd() {
    // Flags and the interpolation suffix end a value. "$a: 1 !default" leaves the flag to the
    // declaration, and "#{1 + 2}" stops at '}'.
    return super.isValueEnd() || atStatementEnd() || atBlockStart() || at(SCSSTokenTypes.INTERPOLATION_SUFFIX)
           || SCSSTokenTypes.FLAGS.contains(getTokenType());
  }

  /** An operand, or operands joined by binary operators (an operation). */
  @Override
  protected boolean parseValueItem() {
    // The marker starts before the first operand so an operation can wrap it. It is dropped when
    // no operator follows, so a lone operand gets no operation node.
    PsiBuilder.Marker operation = mark();
    if (!parseOperand()) {
      operation.drop();
      return false;
    }
    boolean binary = false;
    // Operators chain flat, with no precedence: "1 + 2 * 3" is one operation node holding three
    // operands.
    while (atBinaryOperator()) {
      advance();
      // A missing right operand is reported, and the operation is still closed.
      if (!parseOperand()) error("Operand expected");
      binary = true;
    }
    if (binary) operation.done(SCSSElementTypes.SCSS_OPERATION);
    else operation.drop();
    return true;
  }

  private boolean atBinaryOperator() {
    // "and" and "or" are identifiers to the lexer and are matched by exact, case-sensitive text.
    if (at(CssElementTypes.CSS_IDENT)) return "and".equals(getTokenText()) || "or".equals(getTokenText());
    return SCSSTokenTypes.OPERATORS.contains(getTokenType()) && !atStatementEnd();
  }

  private boolean parseOperand() {
    boolean not = at(CssElementTypes.CSS_IDENT) && "not".equals(getTokenText());
    // A sign is unary only when glued to its operand: "-$x" is negation, "- $x" is not. "not" may
    // be followed by white space.
    if (not || at(CssElementTypes.CSS_MINUS) || at(CssElementTypes.CSS_PLUS)) {
      PsiBuilder.Marker unary = mark();
      advance();
      if ((not || !whitespaceBefore()) && parseOperand()) {
        unary.done(SCSSElementTypes.SCSS_OPERATION);
        return true;
      }
      // On failure, "not" alone is reparsed as an ordinary term, and a lone sign returns false,
      // leaving the sign for the caller.
      unary.rollbackTo();
      if (not) return parseTerm();
      return false;
    }
    return parseTerm();
  }

  @Override
  protected boolean parseDialectTerm() {
    if (at(SCSSTokenTypes.VARIABLE)) {
      parseVariable();
      // "$list..." passes a list as rest arguments.
      skipRestArguments();
      return true;
    }
    if (at(SCSSTokenTypes.INTERPOLATION_PREFIX)) {
      parseInterpolation();
      return true;
    }
    if (at(SCSSTokenTypes.AMPERSAND)) {
      advance();
      return true;
    }
    if (at(CssElementTypes.CSS_LPAREN)) {
      parseParenthesesOrMap();
      return true;
    }
    return false;
  }

  /** (expression) or a map: (key: value, ...). */
  private void parseParenthesesOrMap() {
    PsiBuilder.Marker group = mark();
    advance();
    // Decided by lookahead before parsing, so "(a: 1)" becomes a map and "(1 + 2)" a parenthesized
    // expression.
    if (isMapAhead()) {
      while (!eof() && !at(CssElementTypes.CSS_RPAREN)) {
        PsiBuilder.Marker entry = mark();
        // An unparsable key is one error token, after which the colon is expected.
        if (!parseValueItem()) errorAndAdvance("Map key expected");
        expect(CssElementTypes.CSS_COLON, "':' expected");
        // An entry's value runs to a comma, ')' or ';'.
        while (!eof() && !at(CssElementTypes.CSS_COMMA) && !at(CssElementTypes.CSS_RPAREN) && !at(CssElementTypes.CSS_SEMICOLON)) {
          if (!parseValueItem()) errorAndAdvance("Unexpected token in the map");
        }
        entry.done(SCSSElementTypes.MAP_ENTRY);
        // After a comma the loop rechecks for ')', so a trailing comma, as in "(a: 1,)", is
        // accepted.
        if (!at(CssElementTypes.CSS_COMMA)) break;
        advance();
      }
      expect(CssElementTypes.CSS_RPAREN, "')' expected");
      group.done(SCSSElementTypes.MAP);
      return;
    }
    while (!eof() && !at(CssElementTypes.CSS_RPAREN) && !at(CssElementTypes.CSS_SEMICOLON)) {
      // Commas are skipped, so "(1, 2, 3)" is one parenthesized expression holding its items.
      if (at(CssElementTypes.CSS_COMMA)) advance();
      else if (!parseValueItem()) errorAndAdvance("Unexpected token in parentheses");
    }
    expect(CssElementTypes.CSS_RPAREN, "')' expected");
    group.done(SCSSElementTypes.SCSS_PARENTHESIS_EXPRESSION);
  }

  /** A colon comes before the first comma or the closing parenthesis (outside nested parentheses). */
  private boolean isMapAhead() {
    PsiBuilder.Marker start = mark();
    // Nested parentheses are counted: in "((a: 1), 2)" the colon is at depth 1, so the outer group
    // is not a map.
    int depth = 0;
    boolean map = false;
    while (!eof()) {
      IElementType t = getTokenType();
      // A ')' at depth 0 closes the group and ends the scan; the post-decrement makes that test
      // before lowering the depth.
      if (t == CssElementTypes.CSS_LPAREN) depth++;
      else if (t == CssElementTypes.CSS_RPAREN && depth-- == 0) break;
      else if (depth == 0 && (t == CssElementTypes.CSS_COMMA || t == CssElementTypes.CSS_SEMICOLON)) break;
      else if (depth == 0 && t == CssElementTypes.CSS_COLON) {
        map = true;
        break;
      }
      advance();
    }
    // Always rolled back; only the answer is kept.
    start.rollbackTo();
    return map;
  }
}
