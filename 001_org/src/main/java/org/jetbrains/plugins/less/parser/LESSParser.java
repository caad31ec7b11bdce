package org.jetbrains.plugins.less.parser;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.parsing.CssParser;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.plugins.less.LESSElementTypes;
import org.jetbrains.plugins.less.lexer.LESSTokenTypes;

/**
 * The LESS parser: the CSS parser with LESS's statements (variable declarations, mixin definitions with parameters and guards,
 * mixin calls with arguments, detached ruleset calls, extends, plugins), variables, interpolation, escapes and operations in values,
 * parent selectors and interpolation in selectors, guards on rulesets, and import options.
 */
public class LESSParser extends CssParser {
  @Override
  protected IElementType getStylesheetElementType() {
    return LESSElementTypes.LESS_STYLESHEET;
  }

  @Override
  protected IElementType getMathOperationElementType() {
    return LESSElementTypes.LESS_OPERATION;
  }

  @Override
  protected boolean isDialectComment(IElementType type) {
    return type == LESSTokenTypes.COMMENT;
  }

  /** An identifier of the text (a guard keyword may come right before a parenthesis, lexed as a function name). */
  private boolean atIdent(String text) {
    return (at(CssElementTypes.CSS_IDENT) || at(CssElementTypes.CSS_FUNCTION_TOKEN)) && text.equalsIgnoreCase(getTokenText());
  }

  // statements

  @Override
  protected boolean parseBlockItem(boolean topLevel) {
    IElementType t = getTokenType();
    if (t == LESSTokenTypes.VARIABLE) return parseVariableStatement();
    if (t == CssElementTypes.CSS_ATKEYWORD && "@plugin".equalsIgnoreCase(getTokenText())) return parsePlugin();
    if (t == CssElementTypes.CSS_PERIOD || t == CssElementTypes.CSS_HASH) {
      if (!isRulesetAhead()) return parseMixinInvocation();
      if (isMixinDefinitionStart()) return parseMixinDefinition();
    }
    if (t == LESSTokenTypes.AMPERSAND && isExtendStatement()) return parseExtendStatement();
    if (t == CssElementTypes.CSS_FUNCTION_TOKEN && !isRulesetAhead()) return parseFunctionStatement();
    if (!topLevel && t == LESSTokenTypes.VARIABLE_INTERPOLATION_START && !isRulesetAhead()) return parseDeclaration();
    return super.parseBlockItem(topLevel);
  }

  /** An interpolation's braces are part of the item. */
  @Override
  protected boolean opensInnerBraces(IElementType type) { return type == LESSTokenTypes.VARIABLE_INTERPOLATION_START; }

  private boolean parseVariableStatement() {
    IElementType next = myBuilder.lookAhead(1);
    if (next == CssElementTypes.CSS_COLON) return parseVariableDeclaration();
    PsiBuilder.Marker statement = mark();
    parseVariable();
    if (next == CssElementTypes.CSS_LPAREN) {
      advance();
      expect(CssElementTypes.CSS_RPAREN, "')' expected");
      statement.done(LESSElementTypes.LESS_VARIABLE_RULESET_INCLUDE);
    }
    else {
      skipToStatementEnd();
      statement.error("':' expected");
    }
    if (at(CssElementTypes.CSS_SEMICOLON)) advance();
    return true;
  }

  private boolean parseVariableDeclaration() {
    PsiBuilder.Marker declaration = mark();
    parseVariable();
    advance(); // ':'
    if (at(CssElementTypes.CSS_LBRACE)) {
      parseBlock();
    }
    else {
      parseTermList();
      if (at(CssElementTypes.CSS_IMPORTANT)) advance();
      skipToStatementEnd();
    }
    declaration.done(LESSElementTypes.LESS_VARIABLE_DECLARATION);
    if (at(CssElementTypes.CSS_SEMICOLON)) advance();
    return true;
  }

  private boolean parsePlugin() {
    PsiBuilder.Marker plugin = mark();
    advance();
    if (at(CssElementTypes.CSS_STRING_TOKEN)) parseString();
    else if (at(CssElementTypes.CSS_URI_START)) parseUri();
    else error("Plugin path expected");
    skipToStatementEnd();
    plugin.done(LESSElementTypes.LESS_PLUGIN);
    if (at(CssElementTypes.CSS_SEMICOLON)) advance();
    return true;
  }

  private boolean isExtendStatement() {
    return myBuilder.lookAhead(1) == CssElementTypes.CSS_COLON && myBuilder.lookAhead(2) == CssElementTypes.CSS_FUNCTION_TOKEN
           && !isRulesetAhead();
  }

  private boolean parseExtendStatement() {
    PsiBuilder.Marker extend = mark();
    advance(); // '&'
    advance(); // ':'
    advance(); // extend
    skipParenthesized();
    skipToStatementEnd();
    extend.done(LESSElementTypes.LESS_EXTEND_STATEMENT);
    if (at(CssElementTypes.CSS_SEMICOLON)) advance();
    return true;
  }

  /** A function called as a statement, e.g. "each(@list, { ... });". */
  private boolean parseFunctionStatement() {
    parseFunction();
    skipToStatementEnd();
    if (at(CssElementTypes.CSS_SEMICOLON)) advance();
    return true;
  }

  // mixins

  private boolean isMixinDefinitionStart() {
    if (at(CssElementTypes.CSS_PERIOD)) return myBuilder.rawLookup(1) == CssElementTypes.CSS_FUNCTION_TOKEN;
    return at(CssElementTypes.CSS_HASH) && myBuilder.rawLookup(1) == CssElementTypes.CSS_LPAREN;
  }

  private boolean parseMixinDefinition() {
    PsiBuilder.Marker mixin = mark();
    PsiBuilder.Marker name = mark();
    parseMixinNameTokens();
    name.done(LESSElementTypes.LESS_MIXIN_NAME);
    parseParameterList();
    if (isGuardStart()) parseGuard();
    if (at(CssElementTypes.CSS_LBRACE)) parseBlock();
    else error("'{' expected");
    mixin.done(LESSElementTypes.LESS_MIXIN);
    return true;
  }

  /** ".name" or "#name"; false when neither is here. */
  private boolean parseMixinNameTokens() {
    if (at(CssElementTypes.CSS_PERIOD)) {
      advance();
      if ((at(CssElementTypes.CSS_IDENT) || at(CssElementTypes.CSS_FUNCTION_TOKEN)) && !whitespaceBefore()) advance();
      else error("Mixin name expected");
      return true;
    }
    if (at(CssElementTypes.CSS_HASH)) {
      advance();
      return true;
    }
    return false;
  }

  private void parseParameterList() {
    PsiBuilder.Marker list = mark();
    expect(CssElementTypes.CSS_LPAREN, "'(' expected");
    while (!eof() && !at(CssElementTypes.CSS_RPAREN) && !at(CssElementTypes.CSS_LBRACE)) {
      if (at(CssElementTypes.CSS_COMMA) || at(CssElementTypes.CSS_SEMICOLON)) {
        advance();
        continue;
      }
      if (!parseParameter()) errorAndAdvance("Parameter expected");
    }
    expect(CssElementTypes.CSS_RPAREN, "')' expected");
    list.done(LESSElementTypes.LESS_PARAMETER_LIST);
  }

  /** "@name", "@name: default", "@rest...", "..." or a value the argument must match. */
  private boolean parseParameter() {
    PsiBuilder.Marker parameter = mark();
    if (at(LESSTokenTypes.VARIABLE)) {
      PsiBuilder.Marker declaration = mark();
      parseVariable();
      if (at(CssElementTypes.CSS_COLON)) {
        advance();
        parseArgumentValue();
      }
      declaration.done(LESSElementTypes.LESS_VARIABLE_DECLARATION);
      if (at(LESSTokenTypes.ELLIPSIS)) advance();
    }
    else if (at(LESSTokenTypes.ELLIPSIS)) {
      advance();
    }
    else if (!parseArgumentValue()) {
      parameter.drop();
      return false;
    }
    parameter.done(LESSElementTypes.LESS_PARAMETER);
    return true;
  }

  /** A value of an argument or a parameter's default: value items up to ',' ';' or ')'. */
  private boolean parseArgumentValue() {
    PsiBuilder.Marker list = mark();
    boolean any = false;
    while (!eof() && !at(CssElementTypes.CSS_COMMA) && !at(CssElementTypes.CSS_SEMICOLON) && !at(CssElementTypes.CSS_RPAREN)
           && !at(CssElementTypes.CSS_LBRACE) && !at(CssElementTypes.CSS_RBRACE)) {
      if (parseValueItem()) any = true;
      else errorAndAdvance("Value expected");
    }
    if (any) list.done(CssElementTypes.CSS_TERM_LIST);
    else list.drop();
    return any;
  }

  private boolean parseMixinInvocation() {
    PsiBuilder.Marker invocation = mark();
    while (true) {
      PsiBuilder.Marker name = mark();
      if (!parseMixinNameTokens()) {
        name.drop();
        error("Mixin name expected");
        break;
      }
      IElementType next = getTokenType();
      if (next == CssElementTypes.CSS_GREATER || next == CssElementTypes.CSS_PERIOD || next == CssElementTypes.CSS_HASH) {
        name.done(LESSElementTypes.LESS_NAMESPACE);
        if (next == CssElementTypes.CSS_GREATER) advance();
        continue;
      }
      name.done(LESSElementTypes.LESS_MIXIN_NAME);
      break;
    }
    if (at(CssElementTypes.CSS_LPAREN)) parseMixinArguments();
    if (at(CssElementTypes.CSS_IMPORTANT)) advance();
    skipToStatementEnd();
    invocation.done(LESSElementTypes.LESS_MIXIN_INVOCATION);
    if (at(CssElementTypes.CSS_SEMICOLON)) advance();
    return true;
  }

  private void parseMixinArguments() {
    advance(); // '('
    while (!eof() && !at(CssElementTypes.CSS_RPAREN) && !at(CssElementTypes.CSS_RBRACE)) {
      if (at(CssElementTypes.CSS_COMMA) || at(CssElementTypes.CSS_SEMICOLON)) {
        advance();
        continue;
      }
      if (at(CssElementTypes.CSS_LBRACE)) {
        parseBlock();
        continue;
      }
      if (at(LESSTokenTypes.VARIABLE) && myBuilder.lookAhead(1) == CssElementTypes.CSS_COLON) {
        PsiBuilder.Marker named = mark();
        parseVariable();
        advance(); // ':'
        if (at(CssElementTypes.CSS_LBRACE)) parseBlock();
        else parseArgumentValue();
        named.done(LESSElementTypes.LESS_NAMED_ARGUMENT);
        continue;
      }
      if (!parseArgumentValue()) errorAndAdvance("Argument expected");
    }
    expect(CssElementTypes.CSS_RPAREN, "')' expected");
  }

  // guards

  private boolean isGuardStart() {
    return atIdent("when");
  }

  private void parseGuard() {
    PsiBuilder.Marker guard = mark();
    myBuilder.remapCurrentToken(LESSTokenTypes.WHEN);
    advance();
    while (!eof()) {
      if (atIdent("not")) {
        myBuilder.remapCurrentToken(LESSTokenTypes.NOT);
        advance();
      }
      if (!at(CssElementTypes.CSS_LPAREN)) {
        error("'(' expected");
        break;
      }
      parseGuardCondition();
      if (atIdent("and") || atIdent("or")) {
        myBuilder.remapCurrentToken(LESSTokenTypes.AND);
        advance();
        continue;
      }
      if (at(CssElementTypes.CSS_COMMA)) {
        advance();
        continue;
      }
      break;
    }
    guard.done(LESSElementTypes.LESS_GUARD);
  }

  /** A condition in parentheses: values compared, conditions nested, joined by "and" / "or" / "not". */
  private void parseGuardCondition() {
    advance(); // '('
    while (!eof() && !at(CssElementTypes.CSS_RPAREN) && !at(CssElementTypes.CSS_LBRACE)) {
      if (LESSTokenTypes.COMPARISONS.contains(getTokenType())) advance();
      else if (atIdent("and") || atIdent("or")) {
        myBuilder.remapCurrentToken(LESSTokenTypes.AND);
        advance();
      }
      else if (atIdent("not")) {
        myBuilder.remapCurrentToken(LESSTokenTypes.NOT);
        advance();
      }
      else if (at(CssElementTypes.CSS_LPAREN)) parseGuardCondition();
      else if (!parseValueItem()) errorAndAdvance("Condition expected");
    }
    expect(CssElementTypes.CSS_RPAREN, "')' expected");
  }

  // rulesets and selectors

  @Override
  protected boolean parseRuleset() {
    boolean primitiveMixin = isPrimitiveMixinAhead();
    PsiBuilder.Marker ruleset = mark();
    parseSelectorList();
    if (isGuardStart()) parseGuard();
    if (at(CssElementTypes.CSS_LBRACE)) parseBlock();
    else error("'{' expected");
    ruleset.done(primitiveMixin ? LESSElementTypes.LESS_PRIMITIVE_MIXIN : CssElementTypes.CSS_RULESET);
    return true;
  }

  /** True for a ruleset whose selector is a single class or id (".name" or "#name"): it can be called as a mixin. */
  private boolean isPrimitiveMixinAhead() {
    PsiBuilder.Marker start = mark();
    boolean result = false;
    if (at(CssElementTypes.CSS_PERIOD)) {
      advance();
      if (at(CssElementTypes.CSS_IDENT) && !whitespaceBefore()) {
        advance();
        result = at(CssElementTypes.CSS_LBRACE) || isGuardStart();
      }
    }
    else if (at(CssElementTypes.CSS_HASH)) {
      advance();
      result = at(CssElementTypes.CSS_LBRACE) || isGuardStart();
    }
    start.rollbackTo();
    return result;
  }

  @Override
  protected boolean isSelectorEnd() {
    return super.isSelectorEnd() || isGuardStart() && whitespaceBefore();
  }

  @Override
  protected boolean parseSelectorSuffix() {
    IElementType t = getTokenType();
    if (t == LESSTokenTypes.AMPERSAND) {
      advance();
      return true;
    }
    if (t == LESSTokenTypes.VARIABLE_INTERPOLATION_START) return parseInterpolation();
    if ((t == CssElementTypes.CSS_IDENT || t == CssElementTypes.CSS_NUMBER || t == CssElementTypes.CSS_MINUS) && !whitespaceBefore()
        && isAfterSelectorPart()) {
      advance();
      return true;
    }
    if (t == CssElementTypes.CSS_PERIOD && myBuilder.rawLookup(1) == LESSTokenTypes.VARIABLE_INTERPOLATION_START) {
      PsiBuilder.Marker classMarker = mark();
      advance();
      parseInterpolation();
      classMarker.done(CssElementTypes.CSS_CLASS);
      return true;
    }
    return super.parseSelectorSuffix();
  }

  /** True right after "&" or an interpolation, where a name goes on ("&-item", "@{name}-item", "@{a}-@{b}"). */
  private boolean isAfterSelectorPart() {
    IElementType previous = myBuilder.rawLookup(-1);
    return previous == LESSTokenTypes.AMPERSAND || previous == CssElementTypes.CSS_RBRACE;
  }

  // declarations, values, at-rules

  @Override
  protected boolean parsePropertyName() {
    if (at(LESSTokenTypes.VARIABLE_INTERPOLATION_START) ||
        at(CssElementTypes.CSS_IDENT) && myBuilder.rawLookup(1) == LESSTokenTypes.VARIABLE_INTERPOLATION_START) {
      boolean first = true;
      while ((at(LESSTokenTypes.VARIABLE_INTERPOLATION_START) || at(CssElementTypes.CSS_IDENT)) && (first || !whitespaceBefore())) {
        if (at(LESSTokenTypes.VARIABLE_INTERPOLATION_START)) parseInterpolation();
        else advance();
        first = false;
      }
      return true;
    }
    if (!super.parsePropertyName()) return false;
    if (at(CssElementTypes.CSS_PLUS) && !whitespaceBefore()) { // merged values: "name+:" and "name+_:"
      advance();
      if (atIdent("_") && !whitespaceBefore()) advance();
    }
    return true;
  }

  /** As in CSS, and a detached ruleset as a function's argument. */
  @Override
  protected boolean parseValueItem() {
    if (at(CssElementTypes.CSS_LBRACE)) {
      parseBlock();
      return true;
    }
    return new LessMathParser(this).parse();
  }

  @Override
  protected boolean parseDialectTerm() {
    IElementType t = getTokenType();
    if (CssElementTypes.AT_KEYWORDS.contains(t)) myBuilder.remapCurrentToken(LESSTokenTypes.VARIABLE); // "@media" in a value is a variable
    if (at(LESSTokenTypes.VARIABLE)) {
      parseVariable();
      return true;
    }
    if (t == LESSTokenTypes.VARIABLE_INTERPOLATION_START) return parseInterpolation();
    if (t == LESSTokenTypes.JS_CODE_DELIM) {
      parseJavaScript();
      return true;
    }
    return false;
  }

  private void parseJavaScript() {
    advance();
    if (at(LESSTokenTypes.JS_CODE)) advance();
    expect(LESSTokenTypes.JS_CODE_DELIM, "'`' expected");
  }

  @Override
  protected boolean parsePreludeItem() {
    if (at(LESSTokenTypes.VARIABLE)) {
      parseVariable();
      return true;
    }
    if (at(LESSTokenTypes.VARIABLE_INTERPOLATION_START)) return parseInterpolation();
    return super.parsePreludeItem();
  }

  @Override
  protected void parseImportBody() {
    if (at(CssElementTypes.CSS_LPAREN)) {
      PsiBuilder.Marker options = mark();
      skipParenthesized();
      options.done(LESSElementTypes.LESS_IMPORT_TYPE);
    }
    super.parseImportBody();
  }

  // pieces

  /** A variable ("@name", "@@name", "$name"), with a lookup in brackets after it. */
  public void parseVariable() {
    PsiBuilder.Marker variable = mark();
    advance();
    variable.done(LESSElementTypes.LESS_VARIABLE);
    if (at(CssElementTypes.CSS_LBRACKET) && !whitespaceBefore()) {
      PsiBuilder.Marker index = variable.precede();
      advance();
      while (!eof() && !at(CssElementTypes.CSS_RBRACKET) && !isValueEnd()) {
        if (!parseValueItem()) advance();
      }
      expect(CssElementTypes.CSS_RBRACKET, "']' expected");
      index.done(LESSElementTypes.LESS_INDEX);
    }
  }

  /** An escaped string: "~" with a string or JavaScript code right after it. */
  public boolean parseEscapeString() {
    if (!at(CssElementTypes.CSS_TILDA)) return false;
    IElementType next = myBuilder.rawLookup(1);
    if (next != CssElementTypes.CSS_STRING_TOKEN && next != LESSTokenTypes.JS_CODE_DELIM) return false;
    PsiBuilder.Marker string = mark();
    advance();
    if (at(CssElementTypes.CSS_STRING_TOKEN)) advance();
    else parseJavaScript();
    string.done(CssElementTypes.CSS_STRING);
    return true;
  }

  /** "@{name}". */
  private boolean parseInterpolation() {
    PsiBuilder.Marker interpolation = mark();
    advance();
    if (at(CssElementTypes.CSS_IDENT)) {
      PsiBuilder.Marker variable = mark();
      advance();
      variable.done(LESSElementTypes.LESS_VARIABLE);
    }
    else {
      error("Variable name expected");
    }
    expect(CssElementTypes.CSS_RBRACE, "'}' expected");
    interpolation.done(LESSElementTypes.LESS_VARIABLE_INTERPOLATION);
    return true;
  }
}
