// Stand-in for the IDE's Python plug-in: the Python parser (recursive descent over the builder). Blocks are read from indentation:
// a statement belongs to a block when it starts a logical line at the block's column.
package com.jetbrains.python.parsing;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.python.PyElementTypes;
import com.jetbrains.python.PyTokenTypes;

import static com.jetbrains.python.PyTokenTypes.*;

public class PythonParser implements PsiParser {
  private PsiBuilder b;
  /** The context of a parse that PyParser runs: its statement parser parses each statement; null for a plain parse. */
  ParsingContext myContext;
  /** The raw index of the token that starts the current logical line. */
  private int myLineStart = -1;

  @Override
  public ASTNode parse(IElementType root, PsiBuilder builder) {
    b = builder;
    PsiBuilder.Marker file = b.mark();
    while (!b.eof()) {
      if (column() > 0) {
        PsiBuilder.Marker error = b.mark();
        error.error("Unexpected indent");
      }
      statement();
    }
    file.done(root);
    return b.getTreeBuilt();
  }

  // ---- helpers

  /** The current token; a token that starts a new logical line (other than the current one's first) reads as STATEMENT_BREAK. */
  private IElementType at() {
    IElementType t = b.getTokenType();
    return t != null && b.rawTokenIndex() != myLineStart && atNewLine() ? STATEMENT_BREAK : t;
  }

  private boolean at(IElementType type) { return at() == type; }

  private boolean atText(String text) { return at() == OPERATOR && text.equals(b.getTokenText()); }

  /** Starts a logical line at the current token when it is of the type (and at the column, when one is given). */
  private boolean startLine(IElementType type, int column) {
    if (b.getTokenType() != type || column >= 0 && column() != column) return false;
    myLineStart = b.rawTokenIndex();
    return true;
  }

  private boolean consume(IElementType type) {
    if (!at(type)) return false;
    b.advanceLexer();
    return true;
  }

  private void expect(IElementType type, String what) {
    if (!consume(type)) b.error(what + " expected");
  }

  /** True when the current token starts a logical line (or the text has ended). */
  private boolean atNewLine() { return startsLogicalLine(b); }

  /** The column of the current token (tabs to the next multiple of 8). */
  private int column() {
    if (b.eof()) return -1;
    CharSequence text = b.getOriginalText();
    int offset = b.getCurrentOffset(), lineStart = offset;
    while (lineStart > 0 && text.charAt(lineStart - 1) != '\n' && text.charAt(lineStart - 1) != '\r') lineStart--;
    int column = 0;
    for (int i = lineStart; i < offset; i++) column = text.charAt(i) == '\t' ? (column / 8 + 1) * 8 : column + 1;
    return column;
  }

  /** Reports what stands before the end of the logical line and skips it. */
  private void skipToLineEnd(String message) {
    if (atNewLine()) return;
    PsiBuilder.Marker error = b.mark();
    while (!atNewLine()) b.advanceLexer();
    error.error(message);
  }

  // ---- statements

  private void statement() {
    if (myContext != null) myContext.getStatementParser().parseStatement();
    else parseStatement();
  }

  /** Whether the builder's token starts a logical line (or the text has ended). */
  public static boolean startsLogicalLine(PsiBuilder builder) {
    if (builder.eof()) return true;
    for (int k = -1; ; k--) {
      IElementType t = builder.rawLookup(k);
      if (t == null || t == STATEMENT_BREAK) return true;
      if (!PyTokenTypes.WHITESPACE.contains(t) && !PyTokenTypes.COMMENTS.contains(t)) return false;
    }
  }

  void parseStatement() {
    myLineStart = b.rawTokenIndex();
    IElementType t = at();
    if (t == AT) parseDecorated();
    else if (t == DEF_KEYWORD) parseFunction(b.mark());
    else if (t == CLASS_KEYWORD) parseClass(b.mark());
    else if (t == ASYNC_KEYWORD && (b.lookAhead(1) == DEF_KEYWORD || b.lookAhead(1) == FOR_KEYWORD || b.lookAhead(1) == WITH_KEYWORD)) {
      if (b.lookAhead(1) == DEF_KEYWORD) parseFunction(b.mark());
      else parseCompound();
    }
    else if (t == IF_KEYWORD || t == WHILE_KEYWORD || t == FOR_KEYWORD || t == TRY_KEYWORD || t == WITH_KEYWORD) parseCompound();
    else if (atMatchStatement()) parseMatch();
    else parseSimpleStatements();
  }

  private void parseSimpleStatements() {
    int start = b.rawTokenIndex();
    while (true) {
      parseSmallStatement();
      if (consume(SEMICOLON)) {
        if (atNewLine()) break;
        continue;
      }
      break;
    }
    skipToLineEnd("End of statement expected");
    if (b.rawTokenIndex() == start && !b.eof()) {
      PsiBuilder.Marker error = b.mark();
      b.advanceLexer();
      error.error("Statement expected");
    }
  }

  private void parseSmallStatement() {
    IElementType t = at();
    PsiBuilder.Marker m = b.mark();
    if (t == PASS_KEYWORD) { b.advanceLexer(); m.done(PyElementTypes.PASS_STATEMENT); }
    else if (t == BREAK_KEYWORD) { b.advanceLexer(); m.done(PyElementTypes.BREAK_STATEMENT); }
    else if (t == CONTINUE_KEYWORD) { b.advanceLexer(); m.done(PyElementTypes.CONTINUE_STATEMENT); }
    else if (t == RETURN_KEYWORD) {
      b.advanceLexer();
      if (!atNewLine() && !at(SEMICOLON)) parseExpressionList(false);
      m.done(PyElementTypes.RETURN_STATEMENT);
    }
    else if (t == RAISE_KEYWORD) {
      b.advanceLexer();
      if (!atNewLine() && !at(SEMICOLON)) {
        parseExpression(false);
        if (consume(FROM_KEYWORD)) parseExpression(false);
      }
      m.done(PyElementTypes.RAISE_STATEMENT);
    }
    else if (t == GLOBAL_KEYWORD || t == NONLOCAL_KEYWORD) {
      b.advanceLexer();
      do expect(IDENTIFIER, "Name"); while (consume(COMMA));
      m.done(t == GLOBAL_KEYWORD ? PyElementTypes.GLOBAL_STATEMENT : PyElementTypes.NONLOCAL_STATEMENT);
    }
    else if (t == DEL_KEYWORD) { b.advanceLexer(); parseExpressionList(false); m.done(PyElementTypes.DEL_STATEMENT); }
    else if (t == ASSERT_KEYWORD) {
      b.advanceLexer();
      parseExpression(false);
      if (consume(COMMA)) parseExpression(false);
      m.done(PyElementTypes.ASSERT_STATEMENT);
    }
    else if (t == IMPORT_KEYWORD) { parseImport(); m.done(PyElementTypes.IMPORT_STATEMENT); }
    else if (t == FROM_KEYWORD) { parseFromImport(); m.done(PyElementTypes.FROM_IMPORT_STATEMENT); }
    else parseExpressionStatement(m);
  }

  private void parseExpressionStatement(PsiBuilder.Marker statement) {
    PsiBuilder.Marker probe = b.mark();
    if (!parseExpressionListOrYield(false)) {
      probe.drop();
      statement.drop();
      return;
    }
    if (at(EQ)) {
      probe.rollbackTo();
      parseExpressionList(true);
      b.advanceLexer();
      while (true) {
        PsiBuilder.Marker next = b.mark();
        if (!parseExpressionListOrYield(false)) b.error("Expression expected");
        if (at(EQ)) {
          next.rollbackTo();
          parseExpressionList(true);
          b.advanceLexer();
          continue;
        }
        next.drop();
        break;
      }
      statement.done(PyElementTypes.ASSIGNMENT_STATEMENT);
    }
    else if (at(AUG_ASSIGN)) {
      probe.drop();
      b.advanceLexer();
      if (!parseExpressionListOrYield(false)) b.error("Expression expected");
      statement.done(PyElementTypes.AUG_ASSIGNMENT_STATEMENT);
    }
    else if (at(COLON)) {
      probe.rollbackTo();
      parseExpression(true);
      PsiBuilder.Marker annotation = b.mark();
      b.advanceLexer();
      parseExpression(false);
      annotation.done(PyElementTypes.ANNOTATION);
      if (consume(EQ)) {
        if (!parseExpressionListOrYield(false)) b.error("Expression expected");
        statement.done(PyElementTypes.ASSIGNMENT_STATEMENT);
      }
      else statement.done(PyElementTypes.TYPE_DECLARATION_STATEMENT);
    }
    else {
      probe.drop();
      statement.done(PyElementTypes.EXPRESSION_STATEMENT);
    }
  }

  private void parseImport() {
    b.advanceLexer();
    do {
      PsiBuilder.Marker element = b.mark();
      if (!parseDottedName()) b.error("Module name expected");
      if (consume(AS_KEYWORD)) parseTargetName();
      element.done(PyElementTypes.IMPORT_ELEMENT);
    }
    while (consume(COMMA));
  }

  private void parseFromImport() {
    b.advanceLexer();
    boolean relative = false;
    while (at(DOT) || at(ELLIPSIS)) {
      b.advanceLexer();
      relative = true;
    }
    if (!parseDottedName() && !relative) b.error("Module name expected");
    expect(IMPORT_KEYWORD, "'import'");
    if (at(MULT)) {
      PsiBuilder.Marker star = b.mark();
      b.advanceLexer();
      star.done(PyElementTypes.STAR_IMPORT_ELEMENT);
      return;
    }
    boolean parenthesized = consume(LPAR);
    do {
      if (parenthesized && at(RPAR)) break;
      PsiBuilder.Marker element = b.mark();
      if (at(IDENTIFIER)) {
        PsiBuilder.Marker name = b.mark();
        b.advanceLexer();
        name.done(PyElementTypes.REFERENCE_EXPRESSION);
      }
      else b.error("Name expected");
      if (consume(AS_KEYWORD)) parseTargetName();
      element.done(PyElementTypes.IMPORT_ELEMENT);
    }
    while (consume(COMMA));
    if (parenthesized) expect(RPAR, "')'");
  }

  /** a.b.c as nested reference expressions; false when no name stands here. */
  private boolean parseDottedName() {
    if (!at(IDENTIFIER)) return false;
    PsiBuilder.Marker ref = b.mark();
    b.advanceLexer();
    ref.done(PyElementTypes.REFERENCE_EXPRESSION);
    while (at(DOT)) {
      ref = ref.precede();
      b.advanceLexer();
      expect(IDENTIFIER, "Name");
      ref.done(PyElementTypes.REFERENCE_EXPRESSION);
    }
    return true;
  }

  private void parseTargetName() {
    PsiBuilder.Marker target = b.mark();
    if (consume(IDENTIFIER)) target.done(PyElementTypes.TARGET_EXPRESSION);
    else {
      target.drop();
      b.error("Name expected");
    }
  }

  private void parseDecorated() {
    int headerColumn = column();
    PsiBuilder.Marker declaration = b.mark();
    PsiBuilder.Marker list = b.mark();
    while (startLine(AT, headerColumn)) {
      PsiBuilder.Marker decorator = b.mark();
      b.advanceLexer();
      if (!parseDottedName()) {
        if (!parseExpression(false)) b.error("Decorator expected");
      }
      else if (at(LPAR)) parseArgumentList();
      skipToLineEnd("End of decorator expected");
      decorator.done(PyElementTypes.DECORATOR_CALL);
    }
    list.done(PyElementTypes.DECORATOR_LIST);
    if (startLine(DEF_KEYWORD, headerColumn) || startLine(ASYNC_KEYWORD, headerColumn) && b.lookAhead(1) == DEF_KEYWORD) parseFunction(declaration);
    else if (startLine(CLASS_KEYWORD, headerColumn)) parseClass(declaration);
    else declaration.error("Function or class expected after decorators");
  }

  private void parseFunction(PsiBuilder.Marker declaration) {
    int headerColumn = column();
    consume(ASYNC_KEYWORD);
    b.advanceLexer();
    expect(IDENTIFIER, "Function name");
    if (at(LPAR)) parseParameterList(true);
    else b.error("'(' expected");
    if (consume(RARROW)) {
      PsiBuilder.Marker annotation = b.mark();
      parseExpression(false);
      annotation.done(PyElementTypes.ANNOTATION);
    }
    parseSuite(headerColumn);
    declaration.done(PyElementTypes.FUNCTION_DECLARATION);
  }

  private void parseClass(PsiBuilder.Marker declaration) {
    int headerColumn = column();
    b.advanceLexer();
    expect(IDENTIFIER, "Class name");
    if (at(LPAR)) parseArgumentList();
    parseSuite(headerColumn);
    declaration.done(PyElementTypes.CLASS_DECLARATION);
  }

  private void parseParameterList(boolean parenthesized) {
    PsiBuilder.Marker list = b.mark();
    if (parenthesized) b.advanceLexer();
    IElementType end = parenthesized ? RPAR : COLON;
    while (!at(end) && !b.eof() && !(parenthesized ? false : atNewLine())) {
      PsiBuilder.Marker parameter = b.mark();
      if (atText("/")) {
        b.advanceLexer();
        parameter.done(PyElementTypes.SLASH_PARAMETER);
      }
      else if (at(MULT) && (b.lookAhead(1) == COMMA || b.lookAhead(1) == end)) {
        b.advanceLexer();
        parameter.done(PyElementTypes.SINGLE_STAR_PARAMETER);
      }
      else {
        if (!consume(MULT)) consume(EXP);
        if (!consume(IDENTIFIER)) {
          parameter.drop();
          skipParameterError(end);
          continue;
        }
        if (parenthesized && at(COLON)) {
          PsiBuilder.Marker annotation = b.mark();
          b.advanceLexer();
          parseExpression(false);
          annotation.done(PyElementTypes.ANNOTATION);
        }
        if (consume(EQ)) parseExpression(false);
        parameter.done(PyElementTypes.NAMED_PARAMETER);
      }
      if (!consume(COMMA)) break;
    }
    if (parenthesized) expect(RPAR, "')'");
    list.done(PyElementTypes.PARAMETER_LIST);
  }

  private void skipParameterError(IElementType end) {
    PsiBuilder.Marker error = b.mark();
    while (!b.eof() && !at(COMMA) && !at(end) && !at(COLON)) b.advanceLexer();
    error.error("Parameter expected");
  }

  /** A block after ':': statements on the same line, or an indented block of lines deeper than the header. */
  private void parseSuite(int headerColumn) {
    if (!consume(COLON)) {
      skipToLineEnd("':' expected");
      if (!consume(COLON)) return;
    }
    PsiBuilder.Marker list = b.mark();
    if (!atNewLine()) {
      parseSimpleStatements();
      list.done(PyElementTypes.STATEMENT_LIST);
      return;
    }
    int indent = column();
    if (b.eof() || indent <= headerColumn) {
      list.done(PyElementTypes.STATEMENT_LIST);
      b.error("Indent expected");
      return;
    }
    while (!b.eof()) {
      int c = column();
      if (c < indent) break;
      if (c > indent) {
        PsiBuilder.Marker error = b.mark();
        error.error("Unexpected indent");
      }
      statement();
    }
    list.done(PyElementTypes.STATEMENT_LIST);
  }

  private void parseCompound() {
    int headerColumn = column();
    PsiBuilder.Marker statement = b.mark();
    consume(ASYNC_KEYWORD);
    IElementType t = at();
    b.advanceLexer();
    IElementType type;
    if (t == IF_KEYWORD || t == WHILE_KEYWORD) {
      parseNamedExpression();
      parseSuite(headerColumn);
      while (t == IF_KEYWORD && startLine(ELIF_KEYWORD, headerColumn)) {
        b.advanceLexer();
        parseNamedExpression();
        parseSuite(headerColumn);
      }
      type = t == IF_KEYWORD ? PyElementTypes.IF_STATEMENT : PyElementTypes.WHILE_STATEMENT;
    }
    else if (t == FOR_KEYWORD) {
      parseExpressionList(true);
      expect(IN_KEYWORD, "'in'");
      parseExpressionList(false);
      parseSuite(headerColumn);
      type = PyElementTypes.FOR_STATEMENT;
    }
    else if (t == WITH_KEYWORD) {
      boolean parenthesized = at(LPAR) && withItemsParenthesized();
      if (parenthesized) b.advanceLexer();
      do {
        if (parenthesized && at(RPAR)) break;
        PsiBuilder.Marker item = b.mark();
        if (at(YIELD_KEYWORD)) parseYield();
        else parseExpression(false);
        if (consume(AS_KEYWORD)) parseExpression(true);
        item.done(PyElementTypes.WITH_ITEM);
      }
      while (consume(COMMA));
      if (parenthesized) expect(RPAR, "')'");
      parseSuite(headerColumn);
      type = PyElementTypes.WITH_STATEMENT;
    }
    else {
      parseSuite(headerColumn);
      while (startLine(EXCEPT_KEYWORD, headerColumn)) {
        b.advanceLexer();
        consume(MULT);
        if (!at(COLON)) {
          parseExpression(false);
          if (consume(AS_KEYWORD) || consume(COMMA)) parseTargetName();
        }
        parseSuite(headerColumn);
      }
      type = PyElementTypes.TRY_STATEMENT;
    }
    if (t != WITH_KEYWORD) {
      if (startLine(ELSE_KEYWORD, headerColumn)) {
        b.advanceLexer();
        parseSuite(headerColumn);
      }
      if (t == TRY_KEYWORD && startLine(FINALLY_KEYWORD, headerColumn)) {
        b.advanceLexer();
        parseSuite(headerColumn);
      }
    }
    statement.done(type);
  }

  /** Whether "match" starts a match statement here: its line ends with ':' and the next line is a "case" (match is no keyword). */
  private boolean atMatchStatement() {
    if (!at(IDENTIFIER) || !"match".equals(b.getTokenText())) return false;
    PsiBuilder.Marker probe = b.mark();
    b.advanceLexer();
    IElementType last = null;
    while (!b.eof() && !atNewLine()) {
      last = b.getTokenType();
      b.advanceLexer();
    }
    boolean result = last == COLON && b.getTokenType() == IDENTIFIER && "case".equals(b.getTokenText());
    probe.rollbackTo();
    return result;
  }

  /** match subject: then case clauses (pattern [as name], ... [if guard]: block), each at the block's column. */
  private void parseMatch() {
    int headerColumn = column();
    PsiBuilder.Marker statement = b.mark();
    b.advanceLexer();
    parseExpressionList(false);
    expect(COLON, "':'");
    int indent = column();
    while (indent > headerColumn && b.getTokenType() == IDENTIFIER && "case".equals(b.getTokenText()) && startLine(IDENTIFIER, indent)) {
      PsiBuilder.Marker clause = b.mark();
      b.advanceLexer();
      do {
        if (at(MULT)) {
          PsiBuilder.Marker star = b.mark();
          b.advanceLexer();
          parsePrimary(true);
          star.done(PyElementTypes.STAR_EXPRESSION);
        }
        else if (!parseOr(false)) b.error("Pattern expected");
        if (consume(AS_KEYWORD)) parseTargetName();
      }
      while (consume(COMMA) && !at(COLON) && !at(IF_KEYWORD));
      if (consume(IF_KEYWORD)) parseNamedExpression();
      parseSuite(indent);
      clause.done(PyElementTypes.CASE_CLAUSE);
    }
    statement.done(PyElementTypes.MATCH_STATEMENT);
  }

  /** Whether "with (" opens a parenthesized list of items (its ')' is followed by ':'), not an expression. */
  private boolean withItemsParenthesized() {
    PsiBuilder.Marker probe = b.mark();
    b.advanceLexer();
    int depth = 1;
    while (!b.eof() && depth > 0) {
      if (at(LPAR) || at(LBRACKET) || at(LBRACE)) depth++;
      if (at(RPAR) || at(RBRACKET) || at(RBRACE)) depth--;
      b.advanceLexer();
    }
    boolean result = at(COLON);
    probe.rollbackTo();
    return result;
  }

  // ---- expressions

  private boolean parseExpressionListOrYield(boolean target) {
    if (at(YIELD_KEYWORD)) {
      parseYield();
      return true;
    }
    return parseExpressionList(target);
  }

  private void parseYield() {
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    if (consume(FROM_KEYWORD)) parseExpression(false);
    else if (!atNewLine() && !at(RPAR) && !at(EQ) && !at(SEMICOLON)) parseExpressionList(false);
    m.done(PyElementTypes.YIELD_EXPRESSION);
  }

  /** Expressions (starred ones too) separated by commas; more than one (or a trailing comma) make a tuple. */
  private boolean parseExpressionList(boolean target) {
    PsiBuilder.Marker tuple = b.mark();
    if (!parseStarOrExpression(target)) {
      tuple.drop();
      return false;
    }
    if (!at(COMMA)) {
      tuple.drop();
      return true;
    }
    while (consume(COMMA)) {
      if (!startsExpression()) break;
      parseStarOrExpression(target);
    }
    tuple.done(PyElementTypes.TUPLE_EXPRESSION);
    return true;
  }

  private boolean startsExpression() {
    IElementType t = at();
    return t == IDENTIFIER || t == LPAR || t == LBRACKET || t == LBRACE || t == MULT || t == EXP || t == ELLIPSIS || t == LAMBDA_KEYWORD ||
           t == NOT_KEYWORD || t == AWAIT_KEYWORD || t == NONE_KEYWORD || t == TRUE_KEYWORD || t == FALSE_KEYWORD || t == YIELD_KEYWORD ||
           PyTokenTypes.STRING_NODES.contains(t) || PyTokenTypes.NUMERIC_LITERALS.contains(t) || atText("-") || atText("+") || atText("~");
  }

  private boolean parseStarOrExpression(boolean target) {
    if (at(MULT)) {
      PsiBuilder.Marker m = b.mark();
      b.advanceLexer();
      parseExpression(target);
      m.done(PyElementTypes.STAR_EXPRESSION);
      return true;
    }
    return parseNamedExpression(target);
  }

  private boolean parseNamedExpression() { return parseNamedExpression(false); }

  /** An expression, or name := expression. */
  private boolean parseNamedExpression(boolean target) {
    if (at(IDENTIFIER) && b.lookAhead(1) == COLONEQ) {
      PsiBuilder.Marker m = b.mark();
      PsiBuilder.Marker name = b.mark();
      b.advanceLexer();
      name.done(PyElementTypes.TARGET_EXPRESSION);
      b.advanceLexer();
      parseExpression(false);
      m.done(PyElementTypes.ASSIGNMENT_EXPRESSION);
      return true;
    }
    return parseExpression(target);
  }

  private boolean parseExpression(boolean target) {
    if (at(LAMBDA_KEYWORD)) {
      PsiBuilder.Marker m = b.mark();
      b.advanceLexer();
      parseParameterList(false);
      expect(COLON, "':'");
      parseExpression(false);
      m.done(PyElementTypes.LAMBDA_EXPRESSION);
      return true;
    }
    PsiBuilder.Marker m = b.mark();
    if (!parseOr(target)) {
      m.drop();
      return false;
    }
    if (at(IF_KEYWORD) && !target) {
      b.advanceLexer();
      parseOr(false);
      expect(ELSE_KEYWORD, "'else'");
      parseExpression(false);
      m.done(PyElementTypes.CONDITIONAL_EXPRESSION);
    }
    else m.drop();
    return true;
  }

  private boolean parseOr(boolean target) { return parseBinary(0, target); }

  /** Binary levels from loosest: or, and, not, comparison, |, ^, &, shifts, + -, * / // % @. */
  private boolean parseBinary(int level, boolean target) {
    if (level == 2) {
      if (at(NOT_KEYWORD)) {
        PsiBuilder.Marker m = b.mark();
        b.advanceLexer();
        if (!parseBinary(2, false)) b.error("Expression expected");
        m.done(PyElementTypes.PREFIX_EXPRESSION);
        return true;
      }
      return parseBinary(3, target);
    }
    if (level == 10) return parseUnary(target);
    PsiBuilder.Marker left = b.mark();
    if (!parseBinary(level + 1, target)) {
      left.drop();
      return false;
    }
    while (!target && isOperatorOfLevel(level)) {  // a target (for x in ...) takes no operators
      if (at(NOT_KEYWORD)) b.advanceLexer();
      if (at(IS_KEYWORD)) {
        b.advanceLexer();
        consume(NOT_KEYWORD);
      }
      else b.advanceLexer();
      if (!parseBinary(level + 1, false)) b.error("Expression expected");
      left.done(PyElementTypes.BINARY_EXPRESSION);
      left = left.precede();
    }
    left.drop();
    return true;
  }

  private boolean isOperatorOfLevel(int level) {
    switch (level) {
      case 0: return at(OR_KEYWORD);
      case 1: return at(AND_KEYWORD);
      case 3: return at(IN_KEYWORD) || at(IS_KEYWORD) || at(NOT_KEYWORD) && b.lookAhead(1) == IN_KEYWORD ||
                     atText("<") || atText(">") || atText("==") || atText(">=") || atText("<=") || atText("!=") || atText("<>");
      case 4: return atText("|");
      case 5: return atText("^");
      case 6: return atText("&");
      case 7: return atText("<<") || atText(">>");
      case 8: return atText("+") || atText("-");
      case 9: return at(MULT) || at(AT) || atText("/") || atText("//") || atText("%");
      default: return false;
    }
  }

  private boolean parseUnary(boolean target) {
    if (atText("-") || atText("+") || atText("~")) {
      PsiBuilder.Marker m = b.mark();
      b.advanceLexer();
      if (!parseUnary(false)) b.error("Expression expected");
      m.done(PyElementTypes.PREFIX_EXPRESSION);
      return true;
    }
    PsiBuilder.Marker m = b.mark();
    if (at(AWAIT_KEYWORD)) {
      b.advanceLexer();
      if (!parsePrimary(false)) b.error("Expression expected");
      m.done(PyElementTypes.PREFIX_EXPRESSION);
      m = m.precede();
    }
    else if (!parsePrimary(target)) {
      m.drop();
      return false;
    }
    if (at(EXP)) {
      b.advanceLexer();
      if (!parseUnary(false)) b.error("Expression expected");
      m.done(PyElementTypes.BINARY_EXPRESSION);
    }
    else m.drop();
    return true;
  }

  /** An atom and its trailers (.name, calls, subscriptions); a name or attribute that ends a target is a target expression. */
  private boolean parsePrimary(boolean target) {
    PsiBuilder.Marker expr;
    IElementType pending = null;
    if (at(IDENTIFIER)) {
      expr = b.mark();
      b.advanceLexer();
      pending = PyElementTypes.REFERENCE_EXPRESSION;
    }
    else {
      expr = parseAtom();
      if (expr == null) return false;
    }
    while (at(DOT) || at(LPAR) || at(LBRACKET)) {
      if (pending != null) expr.done(pending);
      expr = expr.precede();
      pending = null;
      if (at(DOT)) {
        b.advanceLexer();
        expect(IDENTIFIER, "Name");
        pending = PyElementTypes.REFERENCE_EXPRESSION;
      }
      else if (at(LPAR)) {
        parseArgumentList();
        expr.done(PyElementTypes.CALL_EXPRESSION);
      }
      else {
        b.advanceLexer();
        parseSubscript();
        expect(RBRACKET, "']'");
        expr.done(PyElementTypes.SUBSCRIPTION_EXPRESSION);
      }
    }
    if (pending != null) expr.done(target ? PyElementTypes.TARGET_EXPRESSION : pending);
    return true;
  }

  private void parseSubscript() {
    PsiBuilder.Marker tuple = b.mark();
    int count = 0;
    do {
      if (at(RBRACKET)) break;
      count++;
      PsiBuilder.Marker item = b.mark();
      boolean slice = false;
      if (!at(COLON)) parseStarOrExpression(false);
      while (at(COLON)) {
        slice = true;
        b.advanceLexer();
        if (!at(COLON) && !at(COMMA) && !at(RBRACKET)) parseExpression(false);
      }
      if (slice) item.done(PyElementTypes.SLICE_ITEM);
      else item.drop();
    }
    while (consume(COMMA));
    if (count > 1) tuple.done(PyElementTypes.TUPLE_EXPRESSION);
    else tuple.drop();
  }

  private void parseArgumentList() {
    PsiBuilder.Marker list = b.mark();
    b.advanceLexer();
    while (!at(RPAR) && !b.eof()) {
      if (at(IDENTIFIER) && b.lookAhead(1) == EQ) {
        PsiBuilder.Marker keyword = b.mark();
        b.advanceLexer();
        b.advanceLexer();
        if (!parseExpression(false)) b.error("Expression expected");
        keyword.done(PyElementTypes.KEYWORD_ARGUMENT_EXPRESSION);
      }
      else if (at(EXP)) {
        PsiBuilder.Marker m = b.mark();
        b.advanceLexer();
        parseExpression(false);
        m.done(PyElementTypes.DOUBLE_STAR_EXPRESSION);
      }
      else {
        PsiBuilder.Marker m = b.mark();
        if (!parseStarOrExpression(false)) {
          m.drop();
          PsiBuilder.Marker error = b.mark();
          b.advanceLexer();
          error.error("Argument expected");
          continue;
        }
        if (at(FOR_KEYWORD) || at(ASYNC_KEYWORD)) {
          parseComprehension();
          m.done(PyElementTypes.COMPREHENSION_EXPRESSION);
        }
        else m.drop();
      }
      if (!consume(COMMA)) break;
    }
    expect(RPAR, "')'");
    list.done(PyElementTypes.ARGUMENT_LIST);
  }

  /** for targets in source [if condition]... after the element of a comprehension. */
  private void parseComprehension() {
    while (at(FOR_KEYWORD) || at(ASYNC_KEYWORD) || at(IF_KEYWORD)) {
      if (consume(IF_KEYWORD)) {
        parseOrNoConditional();
        continue;
      }
      consume(ASYNC_KEYWORD);
      expect(FOR_KEYWORD, "'for'");
      parseExpressionList(true);
      expect(IN_KEYWORD, "'in'");
      parseOrNoConditional();
    }
  }

  private void parseOrNoConditional() {
    if (!parseOr(false)) b.error("Expression expected");
  }

  /** Literals and bracketed forms; the done marker, or null when no atom stands here. */
  private PsiBuilder.Marker parseAtom() {
    PsiBuilder.Marker m = b.mark();
    IElementType t = at();
    if (PyTokenTypes.STRING_NODES.contains(t)) {
      while (PyTokenTypes.STRING_NODES.contains(at())) b.advanceLexer();
      m.done(PyElementTypes.STRING_LITERAL_EXPRESSION);
    }
    else if (PyTokenTypes.NUMERIC_LITERALS.contains(t)) { b.advanceLexer(); m.done(PyElementTypes.NUMERIC_LITERAL_EXPRESSION); }
    else if (t == NONE_KEYWORD) { b.advanceLexer(); m.done(PyElementTypes.NONE_LITERAL_EXPRESSION); }
    else if (t == TRUE_KEYWORD || t == FALSE_KEYWORD) { b.advanceLexer(); m.done(PyElementTypes.BOOL_LITERAL_EXPRESSION); }
    else if (t == ELLIPSIS) { b.advanceLexer(); m.done(PyElementTypes.ELLIPSIS_LITERAL_EXPRESSION); }
    else if (t == LPAR) {
      b.advanceLexer();
      if (consume(RPAR)) {
        m.done(PyElementTypes.TUPLE_EXPRESSION);
        return m;
      }
      if (at(YIELD_KEYWORD)) {
        parseYield();
        expect(RPAR, "')'");
        m.done(PyElementTypes.PARENTHESIZED_EXPRESSION);
        return m;
      }
      PsiBuilder.Marker inner = b.mark();
      parseStarOrExpression(false);
      if (at(FOR_KEYWORD) || at(ASYNC_KEYWORD)) {
        parseComprehension();
        inner.drop();
        expect(RPAR, "')'");
        m.done(PyElementTypes.COMPREHENSION_EXPRESSION);
        return m;
      }
      if (at(COMMA)) {
        while (consume(COMMA)) {
          if (at(RPAR)) break;
          parseStarOrExpression(false);
        }
        inner.done(PyElementTypes.TUPLE_EXPRESSION);
      }
      else inner.drop();
      expect(RPAR, "')'");
      m.done(PyElementTypes.PARENTHESIZED_EXPRESSION);
    }
    else if (t == LBRACKET) {
      b.advanceLexer();
      IElementType type = PyElementTypes.LIST_LITERAL_EXPRESSION;
      if (!at(RBRACKET)) {
        parseStarOrExpression(false);
        if (at(FOR_KEYWORD) || at(ASYNC_KEYWORD)) {
          parseComprehension();
          type = PyElementTypes.COMPREHENSION_EXPRESSION;
        }
        else while (consume(COMMA)) {
          if (at(RBRACKET)) break;
          parseStarOrExpression(false);
        }
      }
      expect(RBRACKET, "']'");
      m.done(type);
    }
    else if (t == LBRACE) {
      b.advanceLexer();
      IElementType type = PyElementTypes.DICT_LITERAL_EXPRESSION;
      if (!at(RBRACE)) {
        boolean dict = parseDictOrSetItem();
        type = dict ? PyElementTypes.DICT_LITERAL_EXPRESSION : PyElementTypes.SET_LITERAL_EXPRESSION;
        if (at(FOR_KEYWORD) || at(ASYNC_KEYWORD)) {
          parseComprehension();
          type = PyElementTypes.COMPREHENSION_EXPRESSION;
        }
        else while (consume(COMMA)) {
          if (at(RBRACE)) break;
          parseDictOrSetItem();
        }
      }
      expect(RBRACE, "'}'");
      m.done(type);
    }
    else {
      m.drop();
      return null;
    }
    return m;
  }

  /** key: value, **mapping (both dict items) or an element of a set; true for a dict item. */
  private boolean parseDictOrSetItem() {
    if (at(EXP)) {
      PsiBuilder.Marker m = b.mark();
      b.advanceLexer();
      parseExpression(false);
      m.done(PyElementTypes.DOUBLE_STAR_EXPRESSION);
      return true;
    }
    PsiBuilder.Marker m = b.mark();
    parseStarOrExpression(false);
    if (consume(COLON)) {
      parseExpression(false);
      m.done(PyElementTypes.KEY_VALUE_EXPRESSION);
      return true;
    }
    m.drop();
    return false;
  }
}
