package com.intellij.lang.javascript.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.WhitespacesBinders;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * The statements of JavaScript: blocks, variable declarations (with destructuring patterns where
 * the dialect has them), control flow, labels, expression statements; function declarations are
 * source elements too. A dialect's parser adds its declarations through parseDialectSpecificSourceElements.
 */
@SuppressWarnings("rawtypes")
public class StatementParser<P extends JavaScriptParser> extends JavaScriptParserBase<P> {
  public StatementParser(@NotNull P parser) {
    super(parser);
  }

  /** One element of a file or block: a declaration or a statement. Always advances (a bad token becomes an error). */
  public void parseSourceElement() {
    IElementType type = builder.getTokenType();
    // The type is read before the dialect hook but used only when the hook parsed nothing.
    if (parseDialectSpecificSourceElements()) return;
    // "async" starts a declaration only when "function" follows it; otherwise it falls through to
    // parseStatement, where it is read as an expression.
    if (type == JSTokenTypes.FUNCTION_KEYWORD ||
        type == JSTokenTypes.ASYNC_KEYWORD && builder.lookAhead(1) == JSTokenTypes.FUNCTION_KEYWORD) {
      myJavaScriptParser.getFunctionParser().parseFunctionDeclaration();
      return;
    }
    parseStatement();
  }

  /** A dialect's own declarations and statements (classes, imports, interfaces, ...): true when one was parsed. */
  protected boolean parseDialectSpecificSourceElements() {
    return false;
  }

  public void parseStatement() {
    IElementType type = builder.getTokenType();
    // At the end of the text there is nothing to advance past, so only the error is added.
    if (type == null) {
      builder.error(JSBundle.message("javascript.parser.message.expected.statement"));
      return;
    }
    if (type == JSTokenTypes.LBRACE) {
      parseBlock();
    }
    else if (type == JSTokenTypes.VAR_KEYWORD || type == JSTokenTypes.CONST_KEYWORD || type == JSTokenTypes.LET_KEYWORD && isLetDeclaration()) {
      parseVarStatement(builder.mark(), false);
    }
    else if (type == JSTokenTypes.SEMICOLON) {
      PsiBuilder.Marker statement = builder.mark();
      builder.advanceLexer();
      statement.done(JSElementTypes.EMPTY_STATEMENT);
    }
    else if (type == JSTokenTypes.IF_KEYWORD) {
      parseIfStatement();
    }
    else if (type == JSTokenTypes.FOR_KEYWORD) {
      parseForStatement();
    }
    else if (type == JSTokenTypes.WHILE_KEYWORD) {
      PsiBuilder.Marker statement = builder.mark();
      builder.advanceLexer();
      parseCondition();
      parseStatement();
      statement.done(JSElementTypes.WHILE_STATEMENT);
    }
    else if (type == JSTokenTypes.DO_KEYWORD) {
      PsiBuilder.Marker statement = builder.mark();
      builder.advanceLexer();
      parseStatement();
      // The condition is parsed only when "while" is there. The ";" after it is taken when
      // present, but its absence is no error.
      if (checkMatches(builder, JSTokenTypes.WHILE_KEYWORD, "javascript.parser.message.expected.while")) parseCondition();
      checkForSemicolon();
      statement.done(JSElementTypes.DOWHILE_STATEMENT);
    }
    else if (type == JSTokenTypes.CONTINUE_KEYWORD || type == JSTokenTypes.BREAK_KEYWORD) {
      PsiBuilder.Marker statement = builder.mark();
      builder.advanceLexer();
      // A label counts only on the same line: "break\nfoo" is a break followed by the statement
      // foo.
      if (isIdentifierToken(builder.getTokenType()) && !hasSemanticLinefeedBefore(builder)) builder.advanceLexer();
      forceCheckForSemicolon();
      statement.done(type == JSTokenTypes.BREAK_KEYWORD ? JSElementTypes.BREAK_STATEMENT : JSElementTypes.CONTINUE_STATEMENT);
    }
    else if (type == JSTokenTypes.RETURN_KEYWORD) {
      PsiBuilder.Marker statement = builder.mark();
      builder.advanceLexer();
      // The value must be on the same line and must not be ";", "}" or the end of the text.
      // "return\nx" returns nothing, and x is a statement of its own.
      if (!hasSemanticLinefeedBefore(builder) && builder.getTokenType() != JSTokenTypes.SEMICOLON &&
          builder.getTokenType() != JSTokenTypes.RBRACE && !builder.eof()) {
        myJavaScriptParser.getExpressionParser().parseExpression();
      }
      forceCheckForSemicolon();
      statement.done(JSStubElementTypes.RETURN_STATEMENT);
    }
    else if (type == JSTokenTypes.THROW_KEYWORD) {
      PsiBuilder.Marker statement = builder.mark();
      builder.advanceLexer();
      myJavaScriptParser.getExpressionParser().parseExpression();
      forceCheckForSemicolon();
      statement.done(JSElementTypes.THROW_STATEMENT);
    }
    else if (type == JSTokenTypes.WITH_KEYWORD) {
      PsiBuilder.Marker statement = builder.mark();
      builder.advanceLexer();
      parseCondition();
      parseStatement();
      statement.done(JSElementTypes.WITH_STATEMENT);
    }
    else if (type == JSTokenTypes.SWITCH_KEYWORD) {
      parseSwitchStatement();
    }
    else if (type == JSTokenTypes.TRY_KEYWORD) {
      parseTryStatement();
    }
    else if (type == JSTokenTypes.DEBUGGER_KEYWORD) {
      PsiBuilder.Marker statement = builder.mark();
      builder.advanceLexer();
      forceCheckForSemicolon();
      statement.done(JSElementTypes.DEBUGGER_STATEMENT);
    }
    else if (type == JSTokenTypes.FUNCTION_KEYWORD) {
      myJavaScriptParser.getFunctionParser().parseFunctionDeclaration();
    }
    else if (type == JSTokenTypes.INCLUDE_KEYWORD) {
      // ActionScript's include directive (only its lexer makes "include" a keyword)
      PsiBuilder.Marker statement = builder.mark();
      builder.advanceLexer();
      // Without a string literal the error is reported and the token stays for the next element.
      if (JSTokenTypes.STRING_LITERALS.contains(builder.getTokenType())) builder.advanceLexer();
      else builder.error(JSBundle.message("javascript.parser.message.expected.string.literal"));
      checkForSemicolon();
      statement.done(JSStubElementTypes.INCLUDE_DIRECTIVE);
    }
    else if (isIdentifierToken(type) && builder.lookAhead(1) == JSTokenTypes.COLON) {
      PsiBuilder.Marker statement = builder.mark();
      builder.advanceLexer();
      builder.advanceLexer();
      parseStatement();
      statement.done(JSElementTypes.LABELED_STATEMENT);
    }
    else {
      parseExpressionStatement();
    }
  }

  /** Whether "let" starts a declaration here (else it names something). */
  protected boolean isLetDeclaration() {
    // "let x", "let {" and "let [" declare; "let(" or "let =" use let as a name.
    IElementType next = builder.lookAhead(1);
    return isIdentifierToken(next) || next == JSTokenTypes.LBRACE || next == JSTokenTypes.LBRACKET;
  }

  protected void parseExpressionStatement() {
    PsiBuilder.Marker statement = builder.mark();
    // This fails when no expression starts here. Turning the token into its own error keeps every
    // call moving forward.
    if (!myJavaScriptParser.getExpressionParser().parseExpressionOptional()) {
      statement.drop();
      // The bad token goes into an error of its own, so the parse moves on.
      PsiBuilder.Marker error = builder.mark();
      builder.advanceLexer();
      error.error(JSBundle.message("javascript.parser.message.expected.statement"));
      return;
    }
    forceCheckForSemicolon();
    statement.done(JSElementTypes.EXPRESSION_STATEMENT);
  }

  /**
   * A block "{ ... }" of source elements: its text (to the matching "}") is kept and parsed when the
   * block's content is first asked for (parseBlockContent).
   */
  public void parseBlock() {
    if (builder.getTokenType() != JSTokenTypes.LBRACE) {
      builder.error(JSBundle.message("javascript.parser.message.expected.lbrace"));
      return;
    }
    PsiBuilder.Marker block = builder.mark();
    // Braces are counted, including LBRACE_OR and OR_RBRACE. For "{ a { b } }" depth goes 1, 2, 1,
    // 0 and the loop stops right after the last "}". At the end of the text the block stays
    // unclosed.
    int depth = 0;
    do {
      IElementType type = builder.getTokenType();
      if (type == JSTokenTypes.LBRACE || type == JSTokenTypes.LBRACE_OR) depth++;
      else if (type == JSTokenTypes.RBRACE || type == JSTokenTypes.OR_RBRACE) depth--;
      builder.advanceLexer();
    }
    while (depth > 0 && !builder.eof());
    // All the tokens become a single leaf; parseBlockContent parses them when the content is first
    // asked for.
    block.collapse(JSElementTypes.BLOCK_STATEMENT);
  }

  /** The content of a block's text, as parseBlock kept it: "{", the source elements, "}" (and what may follow it). */
  public void parseBlockContent() {
    parseBlockNoMarker();
    // Tokens left after the "}" are parsed as further elements, so none remain unparsed.
    while (!builder.eof()) {
      parseSourceElement();
    }
  }

  protected void parseBlockNoMarker() {
    if (!checkMatches(builder, JSTokenTypes.LBRACE, "javascript.parser.message.expected.lbrace")) return;
    while (builder.getTokenType() != JSTokenTypes.RBRACE && !builder.eof()) {
      parseSourceElement();
    }
    checkMatches(builder, JSTokenTypes.RBRACE, "javascript.parser.message.missing.rbrace");
  }

  /** "(expression)" of if, while, with and switch. */
  protected void parseCondition() {
    if (checkMatches(builder, JSTokenTypes.LPAR, "javascript.parser.message.expected.lparen")) {
      myJavaScriptParser.getExpressionParser().parseExpression();
      checkMatches(builder, JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen");
    }
  }

  private void parseIfStatement() {
    PsiBuilder.Marker statement = builder.mark();
    builder.advanceLexer();
    parseCondition();
    parseStatement();
    if (builder.getTokenType() == JSTokenTypes.ELSE_KEYWORD) {
      builder.advanceLexer();
      parseStatement();
    }
    statement.done(JSElementTypes.IF_STATEMENT);
  }

  /** "for (init; condition; update)", "for (x in o)", "for (x of o)", "for each (x in o)", "for await (x of o)". */
  private void parseForStatement() {
    PsiBuilder.Marker statement = builder.mark();
    builder.advanceLexer();
    // "each" and "await" are taken and not recorded; whether the node is a for-in comes only from
    // "in" or "of" below.
    if (builder.getTokenType() == JSTokenTypes.EACH_KEYWORD || builder.getTokenType() == JSTokenTypes.AWAIT_KEYWORD) builder.advanceLexer();
    boolean forIn = false;
    if (checkMatches(builder, JSTokenTypes.LPAR, "javascript.parser.message.expected.lparen")) {
      IElementType type = builder.getTokenType();
      if (type == JSTokenTypes.VAR_KEYWORD || type == JSTokenTypes.CONST_KEYWORD || type == JSTokenTypes.LET_KEYWORD && isLetDeclaration()) {
        // With inFor set there is no semicolon check, and the initializers do not take "in", so
        // "in" stays for the for-in check.
        parseVarStatement(builder.mark(), true);
      }
      else if (type != JSTokenTypes.SEMICOLON) {
        // An empty first part, as in "for (;;)", parses nothing here and leaves the ";" for the
        // check below.
        myJavaScriptParser.getExpressionParser().parseExpressionOptional(false);
      }
      type = builder.getTokenType();
      // "of" may arrive as a keyword or as a plain identifier. The identifier counts only where
      // the dialect has FOR_OF. Both "in" and "of" give a FOR_IN_STATEMENT.
      if (type == JSTokenTypes.IN_KEYWORD || type == JSTokenTypes.OF_KEYWORD ||
          type == JSTokenTypes.IDENTIFIER && "of".equals(builder.getTokenText()) && hasFeature(JSLanguageFeature.FOR_OF)) {
        forIn = true;
        builder.advanceLexer();
        myJavaScriptParser.getExpressionParser().parseExpression();
      }
      else {
        // Each part of "for (a; b; c)" may be empty; the second and third are parsed only when the
        // next token is not ";" or ")".
        if (checkMatches(builder, JSTokenTypes.SEMICOLON, "javascript.parser.message.expected.semicolon")) {
          if (builder.getTokenType() != JSTokenTypes.SEMICOLON) myJavaScriptParser.getExpressionParser().parseExpressionOptional();
          if (checkMatches(builder, JSTokenTypes.SEMICOLON, "javascript.parser.message.expected.semicolon") &&
              builder.getTokenType() != JSTokenTypes.RPAR) {
            myJavaScriptParser.getExpressionParser().parseExpressionOptional();
          }
        }
      }
      checkMatches(builder, JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen");
    }
    // The body is parsed even when "(" was missing, so the statement still has its content.
    parseStatement();
    statement.done(forIn ? JSElementTypes.FOR_IN_STATEMENT : JSElementTypes.FOR_STATEMENT);
  }

  private boolean hasFeature(JSLanguageFeature feature) {
    return myJavaScriptParser.hasFeature(feature);
  }

  private void parseSwitchStatement() {
    PsiBuilder.Marker statement = builder.mark();
    builder.advanceLexer();
    parseCondition();
    if (checkMatches(builder, JSTokenTypes.LBRACE, "javascript.parser.message.expected.lbrace")) {
      while (builder.getTokenType() != JSTokenTypes.RBRACE && !builder.eof()) {
        IElementType type = builder.getTokenType();
        // Tokens before a case or default each become a one-token error; the loop always advances.
        if (type != JSTokenTypes.CASE_KEYWORD && type != JSTokenTypes.DEFAULT_KEYWORD) {
          PsiBuilder.Marker error = builder.mark();
          builder.advanceLexer();
          error.error(JSBundle.message("javascript.parser.message.expected.case.or.default"));
          continue;
        }
        PsiBuilder.Marker clause = builder.mark();
        builder.advanceLexer();
        if (type == JSTokenTypes.CASE_KEYWORD) myJavaScriptParser.getExpressionParser().parseExpression();
        checkMatches(builder, JSTokenTypes.COLON, "javascript.parser.message.expected.colon");
        while (!builder.eof()) {
          type = builder.getTokenType();
          // A clause ends at the next "case", at "default" followed by ":", at "}" or at the end.
          // A "default" without a colon stays in the clause as a source element.
          if (type == JSTokenTypes.CASE_KEYWORD || type == JSTokenTypes.DEFAULT_KEYWORD && builder.lookAhead(1) == JSTokenTypes.COLON ||
              type == JSTokenTypes.RBRACE) {
            break;
          }
          parseSourceElement();
        }
        clause.done(JSElementTypes.CASE_CLAUSE);
      }
      checkMatches(builder, JSTokenTypes.RBRACE, "javascript.parser.message.expected.rbrace");
    }
    statement.done(JSElementTypes.SWITCH_STATEMENT);
  }

  private void parseTryStatement() {
    PsiBuilder.Marker statement = builder.mark();
    builder.advanceLexer();
    parseBlock();
    boolean handled = false;
    // Any number of catch blocks may come, then at most one finally. With neither, an error is
    // added, but the node is still a TRY_STATEMENT.
    while (builder.getTokenType() == JSTokenTypes.CATCH_KEYWORD) {
      handled = true;
      PsiBuilder.Marker catchBlock = builder.mark();
      builder.advanceLexer();
      if (builder.getTokenType() == JSTokenTypes.LPAR) {
        builder.advanceLexer();
        myJavaScriptParser.getFunctionParser().parseParameter();
        if (builder.getTokenType() == JSTokenTypes.IF_KEYWORD) { // JavaScript 1.x: catch (e if condition)
          builder.advanceLexer();
          myJavaScriptParser.getExpressionParser().parseExpression();
        }
        checkMatches(builder, JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen");
      }
      else if (!hasFeature(JSLanguageFeature.OPTIONAL_CATCH_BINDING)) {
        builder.error(JSBundle.message("javascript.parser.message.expected.lparen"));
      }
      parseBlock();
      catchBlock.done(JSElementTypes.CATCH_BLOCK);
    }
    if (builder.getTokenType() == JSTokenTypes.FINALLY_KEYWORD) {
      handled = true;
      builder.advanceLexer();
      parseBlock();
    }
    if (!handled) builder.error(JSBundle.message("javascript.parser.message.expected.catch.or.finally"));
    statement.done(JSElementTypes.TRY_STATEMENT);
  }

  /**
   * "var a = 1, b" (or let, const) closing the given marker, which may already hold the statement's
   * attribute list; inFor reads it as the first part of a for statement (no semicolon, no "in").
   */
  public void parseVarStatement(@NotNull PsiBuilder.Marker statement, boolean inFor) {
    // This takes the var, let or const keyword. The marker may start earlier, at the attribute
    // list.
    builder.advanceLexer();
    boolean first = true;
    do {
      // Each comma between declarations is skipped: "var a, b" gives two declarations.
      if (!first) builder.advanceLexer();
      first = false;
      parseVarDeclaration(!inFor);
    }
    while (builder.getTokenType() == JSTokenTypes.COMMA);
    if (!inFor) forceCheckForSemicolon();
    statement.done(JSStubElementTypes.VAR_STATEMENT);
    // The binders are set after done, so a doc comment right before the statement becomes part of
    // it.
    statement.setCustomEdgeTokenBinders(INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.DEFAULT_RIGHT_BINDER);
  }

  /** One declared name (or pattern) with its type and initializer. */
  protected void parseVarDeclaration(boolean allowIn) {
    IElementType type = builder.getTokenType();
    // Without DESTRUCTURING_ASSIGNMENT a "{" or "[" here falls through to the variable-name error.
    if (FunctionParser.willParseDestructuringAssignment(type) && hasFeature(JSLanguageFeature.DESTRUCTURING_ASSIGNMENT)) {
      PsiBuilder.Marker element = builder.mark();
      parseDestructuringPattern(getVariableElementType());
      myJavaScriptParser.getTypeParser().tryParseType();
      parseInitializer(allowIn);
      element.done(JSElementTypes.DESTRUCTURING_ELEMENT);
      return;
    }
    PsiBuilder.Marker variable = builder.mark();
    if (isIdentifierToken(type)) {
      builder.advanceLexer();
    }
    else {
      // The variable node is still made without a name, so a type and initializer that follow
      // attach to it.
      builder.error(JSBundle.message("javascript.parser.message.expected.variable.name"));
    }
    // In TypeScript only, "x!: T" is taken: the "!" sits between the name and its type.
    if (builder.getTokenType() == JSTokenTypes.EXCL && myJavaScriptParser.getDialect().isTypeScript) builder.advanceLexer();
    myJavaScriptParser.getTypeParser().tryParseType();
    parseInitializer(allowIn);
    variable.done(getVariableElementType());
  }

  private void parseInitializer(boolean allowIn) {
    if (builder.getTokenType() == JSTokenTypes.EQ) {
      builder.advanceLexer();
      // An "=" with no expression after it is an error; the "=" stays inside the variable node.
      if (!myJavaScriptParser.getExpressionParser().parseAssignmentExpression(allowIn)) {
        builder.error(JSBundle.message("javascript.parser.message.expected.expression"));
      }
    }
  }

  @NotNull
  protected IElementType getVariableElementType() {
    return JSStubElementTypes.VARIABLE;
  }

  /**
   * "{a, b: c, ...rest}" or "[a, , b = 1, ...rest]": each name a node of the given type (a variable,
   * a parameter), with its default.
   */
  public void parseDestructuringPattern(@NotNull IElementType nameType) {
    PsiBuilder.Marker pattern = builder.mark();
    // The caller must stand on "{" or "["; anything else is read as an array pattern.
    boolean object = builder.getTokenType() == JSTokenTypes.LBRACE;
    IElementType close = object ? JSTokenTypes.RBRACE : JSTokenTypes.RBRACKET;
    builder.advanceLexer();
    while (builder.getTokenType() != close && !builder.eof()) {
      IElementType type = builder.getTokenType();
      // Lone commas are skipped, which covers the holes in "[a, , b]". In an object pattern they
      // are skipped too, without an error.
      if (type == JSTokenTypes.COMMA) {
        builder.advanceLexer();
        continue;
      }
      if (type == JSTokenTypes.DOT_DOT_DOT) {
        PsiBuilder.Marker rest = builder.mark();
        builder.advanceLexer();
        parsePatternTarget(nameType);
        rest.done(JSElementTypes.DESTRUCTURING_REST_ELEMENT);
      }
      else if (object) {
        PsiBuilder.Marker property = builder.mark();
        // A name not followed by ":" is shorthand, as in "{a}" or "{a = 1}".
        if (isIdentifierToken(type) && builder.lookAhead(1) != JSTokenTypes.COLON) {
          parsePatternTarget(nameType);
          property.done(JSElementTypes.DESTRUCTURING_SHORTHANDED_PROPERTY);
        }
        else if (myJavaScriptParser.getExpressionParser().isPropertyNameStart(type)) {
          myJavaScriptParser.getExpressionParser().parsePropertyName();
          if (checkMatches(builder, JSTokenTypes.COLON, "javascript.parser.message.expected.colon")) parsePatternTarget(nameType);
          property.done(JSElementTypes.DESTRUCTURING_PROPERTY);
        }
        else {
          // A token that cannot start a property becomes a one-token error, and the loop goes on.
          property.drop();
          PsiBuilder.Marker error = builder.mark();
          builder.advanceLexer();
          error.error(JSBundle.message("javascript.parser.message.expected.property.name"));
          continue;
        }
      }
      else if (!parsePatternTarget(nameType)) {
        PsiBuilder.Marker error = builder.mark();
        builder.advanceLexer();
        error.error(JSBundle.message("javascript.parser.message.expected.name"));
        continue;
      }
      if (builder.getTokenType() == JSTokenTypes.COMMA) {
        builder.advanceLexer();
      }
      else if (builder.getTokenType() != close) {
        builder.error(JSBundle.message(object ? "javascript.parser.message.expected.comma.or.rbrace"
                                              : "javascript.parser.message.expected.comma.or.rbracket"));
        break;
      }
    }
    checkMatches(builder, close, object ? "javascript.parser.message.expected.rbrace" : "javascript.parser.message.expected.rbracket");
    pattern.done(object ? JSElementTypes.DESTRUCTURING_OBJECT : JSElementTypes.DESTRUCTURING_ARRAY);
  }

  /** A name of a pattern (or a nested pattern) with its default value. */
  private boolean parsePatternTarget(IElementType nameType) {
    IElementType type = builder.getTokenType();
    // A nested pattern may have its own default, as in "{a: [b] = []}".
    if (FunctionParser.willParseDestructuringAssignment(type)) {
      parseDestructuringPattern(nameType);
      if (builder.getTokenType() == JSTokenTypes.EQ) {
        builder.advanceLexer();
        myJavaScriptParser.getExpressionParser().parseAssignmentExpressionChecked();
      }
      return true;
    }
    // Nothing is consumed when false is returned; the caller turns the token into an error.
    if (!isIdentifierToken(type)) return false;
    PsiBuilder.Marker name = builder.mark();
    builder.advanceLexer();
    if (builder.getTokenType() == JSTokenTypes.EQ) {
      builder.advanceLexer();
      myJavaScriptParser.getExpressionParser().parseAssignmentExpressionChecked();
    }
    name.done(nameType);
    return true;
  }

  /** Whether a statement (or member) ends here without a line break: at ";" (advanced past), before "}", at the end. */
  public boolean checkForSemicolon() {
    // Only ";" is consumed. A "}" or the end of the text is left for the enclosing parse.
    if (builder.getTokenType() == JSTokenTypes.SEMICOLON) {
      builder.advanceLexer();
      return true;
    }
    return builder.getTokenType() == JSTokenTypes.RBRACE || builder.getTokenType() == JSTokenTypes.OR_RBRACE || builder.eof();
  }

  /** A statement's end: ";", or where a semicolon may be left out (before "}", a line break, the end); else an error. */
  public boolean forceCheckForSemicolon() {
    if (checkForSemicolon()) return true;
    // A line break before the current token lets the semicolon be left out.
    if (hasSemanticLinefeedBefore(builder)) return true;
    builder.error(JSBundle.message("javascript.parser.message.expected.newline.or.semicolon"));
    return false;
  }
}
