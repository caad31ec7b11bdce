package com.intellij.lang.javascript.parsing;

import com.intellij.lang.LighterASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.WhitespacesBinders;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;

/**
 * The expressions of JavaScript, by precedence: comma, assignment, conditional, the binary operators
 * (||, ??, &&, |, ^, &, equality, relational, shift, additive, multiplicative, **), unary, postfix,
 * member access and calls, primary expressions. A dialect's parser adds its forms through the
 * overridable steps (parsePrimaryExpression, parseDialectSpecificMemberExpressionPart, ...).
 */
@SuppressWarnings("rawtypes")
public class ExpressionParser<P extends JavaScriptParser> extends JavaScriptParserBase<P> {
  /**
   * The lowest precedence is at index 0, and operands are parsed one level up. "??" shares the
   * level of "||", and index 10 is "**".
   */
  private static final TokenSet[] BINARY_LEVELS = {
    TokenSet.create(JSTokenTypes.OROR, JSTokenTypes.QUEST_QUEST),
    TokenSet.create(JSTokenTypes.ANDAND),
    TokenSet.create(JSTokenTypes.OR),
    TokenSet.create(JSTokenTypes.XOR),
    TokenSet.create(JSTokenTypes.AND),
    JSTokenTypes.EQUALITY_OPERATIONS,
    TokenSet.create(JSTokenTypes.LT, JSTokenTypes.GT, JSTokenTypes.LE, JSTokenTypes.GE, JSTokenTypes.INSTANCEOF_KEYWORD,
                    JSTokenTypes.IN_KEYWORD, JSTokenTypes.IS_KEYWORD, JSTokenTypes.AS_KEYWORD),
    JSTokenTypes.SHIFT_OPERATIONS,
    JSTokenTypes.ADDITIVE_OPERATIONS,
    TokenSet.create(JSTokenTypes.MULT, JSTokenTypes.DIV, JSTokenTypes.PERC),
    TokenSet.create(JSTokenTypes.MULTMULT)
  };
  /**
   * This is the index of the relational set in BINARY_LEVELS, where "as" and "is" live; it must
   * move with that set.
   */
  private static final int RELATIONAL_LEVEL = 6;

  /** Tokens after which no expression continues a yield or an await. */
  private static final TokenSet EXPRESSION_FOLLOWERS = TokenSet.create(
    JSTokenTypes.RPAR, JSTokenTypes.RBRACKET, JSTokenTypes.RBRACE, JSTokenTypes.COMMA, JSTokenTypes.SEMICOLON, JSTokenTypes.COLON,
    JSTokenTypes.EQ, JSTokenTypes.DOT, JSTokenTypes.QUEST, JSTokenTypes.EQGT);

  public ExpressionParser(@NotNull P parser) {
    super(parser);
  }

  /** Parses an expression (with commas), reporting when none is there. */
  public void parseExpression() {
    if (!parseExpressionOptional()) {
      builder.error(JSBundle.message("javascript.parser.message.expected.expression"));
    }
  }

  public boolean parseExpressionOptional() {
    return parseExpressionOptional(true);
  }

  /** An expression with commas; allowIn false keeps "in" out (the first part of a for statement). */
  public boolean parseExpressionOptional(boolean allowIn) {
    PsiBuilder.Marker expr = builder.mark();
    // Without a first operand nothing is consumed, and the caller decides whether to report it.
    if (!parseAssignmentExpression(allowIn)) {
      expr.drop();
      return false;
    }
    boolean comma = false;
    while (builder.getTokenType() == JSTokenTypes.COMMA) {
      comma = true;
      builder.advanceLexer();
      if (!parseAssignmentExpression(allowIn)) {
        builder.error(JSBundle.message("javascript.parser.message.expected.expression"));
        break;
      }
    }
    // A single expression gets no node of its own, so "a" stays a reference and only "a, b"
    // becomes a comma expression.
    if (comma) {
      expr.done(JSElementTypes.COMMA_EXPRESSION);
    }
    else {
      expr.drop();
    }
    return true;
  }

  public boolean parseAssignmentExpressionChecked() {
    if (!parseAssignmentExpression(true)) {
      builder.error(JSBundle.message("javascript.parser.message.expected.expression"));
      return false;
    }
    return true;
  }

  public boolean parseAssignmentExpression(boolean allowIn) {
    // The dialect goes first, so a form such as "(a) => b" is not read as a parenthesized
    // expression.
    if (parseDialectSpecificAssignmentExpression(allowIn)) return true;
    if (builder.getTokenType() == JSTokenTypes.YIELD_KEYWORD && isYieldExpression()) {
      return parseYieldExpression(allowIn);
    }
    PsiBuilder.Marker assignment = builder.mark();
    PsiBuilder.Marker left = builder.mark();
    if (!parseConditionalExpression(allowIn)) {
      left.drop();
      assignment.drop();
      return false;
    }
    // The operator may span several tokens, for example ">>=" from ">" and ">=", and its token
    // count comes back in length.
    int[] length = new int[1];
    IElementType operator = peekOperator(length);
    if (operator == null || !JSTokenTypes.ASSIGNMENT_OPERATIONS.contains(operator)) {
      left.drop();
      assignment.drop();
      return true;
    }
    // The assigned reference defines what it names (a.b = ... defines b of a).
    LighterASTNode latest = builder.getLatestDoneMarker();
    // The last finished node spans the whole left side, so "(a) = 1" or "a + b = 1" gets no
    // definition node.
    IElementType leftType = latest == null ? null : latest.getTokenType();
    if (leftType == JSElementTypes.REFERENCE_EXPRESSION || leftType == JSElementTypes.INDEXED_PROPERTY_ACCESS_EXPRESSION) {
      left.done(JSStubElementTypes.DEFINITION_EXPRESSION);
    }
    else {
      left.drop();
    }
    advanceOperator(operator, length[0]);
    // Recursing makes assignment bind to the right: "a = b = c" is "a = (b = c)". A missing right
    // side is reported, but the node is still made.
    if (!parseAssignmentExpression(allowIn)) {
      builder.error(JSBundle.message("javascript.parser.message.expected.expression"));
    }
    assignment.done(JSStubElementTypes.ASSIGNMENT_EXPRESSION);
    return true;
  }

  /** A dialect's own form at the start of an assignment expression (arrow functions): true when parsed. */
  protected boolean parseDialectSpecificAssignmentExpression(boolean allowIn) {
    return false;
  }

  private boolean isYieldExpression() {
    IElementType next = builder.lookAhead(1);
    // Before "=", "." or ":", "yield" is a name, as in "yield = 1", "yield.x" or the label
    // "yield:".
    return next != JSTokenTypes.EQ && next != JSTokenTypes.DOT && next != JSTokenTypes.COLON;
  }

  private boolean parseYieldExpression(boolean allowIn) {
    PsiBuilder.Marker yield = builder.mark();
    builder.advanceLexer();
    // "yield*" delegates, and the star is part of the same node.
    if (builder.getTokenType() == JSTokenTypes.MULT) builder.advanceLexer();
    // Before a line break or a token such as ")" or ";", the yield has no operand: "[yield]" or
    // "yield\n x".
    if (!hasSemanticLinefeedBefore(builder) && builder.getTokenType() != null && !EXPRESSION_FOLLOWERS.contains(builder.getTokenType())) {
      parseAssignmentExpression(allowIn);
    }
    yield.done(JSElementTypes.YIELD_EXPRESSION);
    return true;
  }

  public boolean parseConditionalExpression(boolean allowIn) {
    PsiBuilder.Marker expr = builder.mark();
    if (!parseBinaryExpression(0, allowIn)) {
      expr.drop();
      return false;
    }
    if (builder.getTokenType() == JSTokenTypes.QUEST) {
      builder.advanceLexer();
      // The middle part always allows "in", since the colon ends it; only the last part follows
      // allowIn.
      if (!parseAssignmentExpression(true)) {
        builder.error(JSBundle.message("javascript.parser.message.expected.expression"));
      }
      // Without the colon the third part is not read, and the node still covers what was parsed.
      if (checkMatches(builder, JSTokenTypes.COLON, "javascript.parser.message.expected.colon") && !parseAssignmentExpression(allowIn)) {
        builder.error(JSBundle.message("javascript.parser.message.expected.expression"));
      }
      expr.done(JSElementTypes.CONDITIONAL_EXPRESSION);
    }
    else {
      expr.drop();
    }
    return true;
  }

  /** The binary operators of a level and those above it; each operator makes a node of the operands so far (left to right). */
  protected boolean parseBinaryExpression(int level, boolean allowIn) {
    // Past the last level (index 11) come the operands: unary expressions.
    if (level == BINARY_LEVELS.length) return parseUnaryExpression();
    PsiBuilder.Marker expr = builder.mark();
    if (!parseBinaryExpression(level + 1, allowIn)) {
      expr.drop();
      return false;
    }
    while (true) {
      int[] length = new int[1];
      IElementType operator = peekOperator(length);
      if (operator == null || !BINARY_LEVELS[level].contains(operator)) break;
      // When allowIn is false, "in" is left for the caller, so "for (x in y)" is not read as a
      // binary "x in y".
      if (operator == JSTokenTypes.IN_KEYWORD && !allowIn) break;
      if (level == RELATIONAL_LEVEL && (operator == JSTokenTypes.AS_KEYWORD || operator == JSTokenTypes.IS_KEYWORD)) {
        // A false result leaves "as" or "is" unread and ends this level.
        if (!parseTypeOperatorExpression(expr, operator)) break;
      }
      else {
        advanceOperator(operator, length[0]);
        // "**" binds to the right: its right operand is again a power.
        boolean parsed = operator == JSTokenTypes.MULTMULT ? parseBinaryExpression(level, allowIn) : parseBinaryExpression(level + 1, allowIn);
        if (!parsed) builder.error(JSBundle.message("javascript.parser.message.expected.expression"));
        expr.done(JSElementTypes.BINARY_EXPRESSION);
      }
      // The finished node gets a new marker before it, so "a - b - c" nests as "(a - b) - c". The
      // marker left open at the end is dropped.
      expr = expr.precede();
    }
    expr.drop();
    return true;
  }

  /**
   * "x as T" and "x is T" where the dialect reads them (ActionScript takes a type name after either,
   * TypeScript a type after "as"): the operand so far becomes part of the node. False leaves the
   * keyword for the caller.
   */
  protected boolean parseTypeOperatorExpression(@NotNull PsiBuilder.Marker expr, @NotNull IElementType operator) {
    // Only ECMAScript 4 dialects read the operator here; other dialects override this method.
    if (!myJavaScriptParser.getDialect().isECMA4) return false;
    builder.advanceLexer();
    if (!parseUnaryExpression()) builder.error(JSBundle.message("javascript.parser.message.expected.expression"));
    expr.done(JSElementTypes.BINARY_EXPRESSION);
    return true;
  }

  /**
   * The operator at the current token and the number of tokens it spans: the lexer gives each ">" alone
   * (so that type argument lists close), and ">" tokens written together make ">>", ">>>", ">>=" and ">>>=".
   */
  protected IElementType peekOperator(int[] length) {
    IElementType type = builder.getTokenType();
    length[0] = 1;
    // Only ">" can start a combined operator; any other token spans one.
    if (type != JSTokenTypes.GT) return type;
    int n = 1;
    while (n < 3 && builder.rawLookup(n) == JSTokenTypes.GT) n++;
    IElementType after = builder.rawLookup(n);
    // ">" then ">=" gives ">>=" of length 2; ">" ">" ">=" gives ">>>=" of length 3. After three
    // ">" a following ">=" is not joined.
    if (after == JSTokenTypes.GE && n < 3) {
      length[0] = n + 1;
      return n == 1 ? JSTokenTypes.GTGTEQ : JSTokenTypes.GTGTGTEQ;
    }
    length[0] = n;
    return n == 1 ? JSTokenTypes.GT : n == 2 ? JSTokenTypes.GTGT : JSTokenTypes.GTGTGT;
  }

  /** Advances past an operator of several tokens as one token of its type. */
  protected void advanceOperator(IElementType operator, int length) {
    if (length == 1) {
      builder.advanceLexer();
      return;
    }
    PsiBuilder.Marker marker = builder.mark();
    for (int i = 0; i < length; i++) builder.advanceLexer();
    // Collapsing makes the tokens one leaf of the operator's type in the tree.
    marker.collapse(operator);
  }

  public boolean parseUnaryExpression() {
    IElementType type = builder.getTokenType();
    if (parseDialectSpecificUnaryExpression()) return true;
    // "await" is an operator only when an operand follows; otherwise it is read as a name.
    if (JSTokenTypes.UNARY_OPERATIONS.contains(type) && (type != JSTokenTypes.AWAIT_KEYWORD || isAwaitExpression())) {
      PsiBuilder.Marker expr = builder.mark();
      builder.advanceLexer();
      if (!parseUnaryExpression()) {
        builder.error(JSBundle.message("javascript.parser.message.expected.expression"));
      }
      expr.done(JSElementTypes.PREFIX_EXPRESSION);
      return true;
    }
    return parsePostfixExpression();
  }

  /** A dialect's own prefix form (a TypeScript cast "<T>x"): true when parsed. */
  protected boolean parseDialectSpecificUnaryExpression() {
    return false;
  }

  private boolean isAwaitExpression() {
    IElementType next = builder.lookAhead(1);
    // "<" is allowed so that a dialect's prefix form such as "<T>x" can follow "await".
    return next != null && !EXPRESSION_FOLLOWERS.contains(next) && !JSTokenTypes.ASSIGNMENT_OPERATIONS.contains(next) &&
           (isExpressionStart(next) || next == JSTokenTypes.LT);
  }

  /** Whether an expression may start with the token. */
  public boolean isExpressionStart(IElementType type) {
    return type != null &&
           (isIdentifierToken(type) || JSTokenTypes.LITERALS.contains(type) || JSTokenTypes.UNARY_OPERATIONS.contains(type) ||
            type == JSTokenTypes.LPAR || type == JSTokenTypes.LBRACKET || type == JSTokenTypes.LBRACE || type == JSTokenTypes.THIS_KEYWORD ||
            type == JSTokenTypes.SUPER_KEYWORD || type == JSTokenTypes.NEW_KEYWORD || type == JSTokenTypes.FUNCTION_KEYWORD ||
            type == JSTokenTypes.CLASS_KEYWORD || type == JSTokenTypes.BACKQUOTE || type == JSTokenTypes.XML_START_TAG_START ||
            type == JSTokenTypes.IMPORT_KEYWORD || type == JSTokenTypes.AT || type == JSTokenTypes.SHARP ||
            type == JSTokenTypes.HEREDOC_BOUND);
  }

  public boolean parsePostfixExpression() {
    PsiBuilder.Marker expr = builder.mark();
    if (!parseMemberExpression(true)) {
      expr.drop();
      return false;
    }
    IElementType type = builder.getTokenType();
    // After a line break "++" or "--" belongs to the next statement, so "a\n++b" is not "a++".
    if ((type == JSTokenTypes.PLUSPLUS || type == JSTokenTypes.MINUSMINUS) && !hasSemanticLinefeedBefore(builder)) {
      builder.advanceLexer();
      expr.done(JSElementTypes.POSTFIX_EXPRESSION);
    }
    else {
      expr.drop();
    }
    return true;
  }

  /**
   * A primary expression followed by member accesses, index accesses, calls (where allowed: not in
   * the callee of "new") and tagged templates, each a node around what came before.
   */
  public boolean parseMemberExpression(boolean allowCallSyntax) {
    PsiBuilder.Marker expr = builder.mark();
    IElementType type = builder.getTokenType();
    if (type == JSTokenTypes.NEW_KEYWORD) {
      // The new expression closes expr itself, and the new marker lets ".x" or "(...)" wrap it.
      parseNewExpression(expr);
      expr = expr.precede();
    }
    else if (type == JSTokenTypes.SUPER_KEYWORD) {
      builder.advanceLexer();
      expr.done(JSElementTypes.SUPER_EXPRESSION);
      expr = expr.precede();
    }
    else if (type == JSTokenTypes.IMPORT_KEYWORD && builder.lookAhead(1) == JSTokenTypes.LPAR) {
      parseImportCall(expr);
      expr = expr.precede();
    }
    else if (type == JSTokenTypes.IMPORT_KEYWORD && builder.lookAhead(1) == JSTokenTypes.DOT) {
      builder.advanceLexer();
      builder.advanceLexer();
      if (isIdentifierName(builder.getTokenType())) builder.advanceLexer();
      else builder.error(JSBundle.message("javascript.parser.message.expected.name"));
      expr.done(JSElementTypes.REFERENCE_EXPRESSION);
      expr = expr.precede();
    }
    else if (!parsePrimaryExpression()) {
      expr.drop();
      return false;
    }

    while (true) {
      type = builder.getTokenType();
      // "?." followed by "[" or "(" is left to the index and call branches below.
      if (type == JSTokenTypes.DOT || type == JSTokenTypes.ELVIS && builder.lookAhead(1) != JSTokenTypes.LBRACKET &&
                                      builder.lookAhead(1) != JSTokenTypes.LPAR) {
        builder.advanceLexer();
        if (builder.getTokenType() == JSTokenTypes.SHARP) builder.advanceLexer();
        if (builder.getTokenType() == JSTokenTypes.AT) builder.advanceLexer(); // E4X attribute access
        if (isIdentifierName(builder.getTokenType()) || builder.getTokenType() == JSTokenTypes.MULT) {
          builder.advanceLexer();
        }
        else {
          builder.error(JSBundle.message("javascript.parser.message.expected.name"));
        }
        expr.done(JSElementTypes.REFERENCE_EXPRESSION);
      }
      else if (type == JSTokenTypes.DOT_DOT) {
        builder.advanceLexer();
        if (builder.getTokenType() == JSTokenTypes.AT) builder.advanceLexer();
        if (isIdentifierName(builder.getTokenType()) || builder.getTokenType() == JSTokenTypes.MULT) builder.advanceLexer();
        else builder.error(JSBundle.message("javascript.parser.message.expected.name"));
        expr.done(JSElementTypes.REFERENCE_EXPRESSION);
      }
      else if (type == JSTokenTypes.LBRACKET || type == JSTokenTypes.ELVIS && builder.lookAhead(1) == JSTokenTypes.LBRACKET) {
        if (type == JSTokenTypes.ELVIS) builder.advanceLexer();
        builder.advanceLexer();
        parseExpression();
        checkMatches(builder, JSTokenTypes.RBRACKET, "javascript.parser.message.expected.rbracket");
        expr.done(JSElementTypes.INDEXED_PROPERTY_ACCESS_EXPRESSION);
      }
      else if (allowCallSyntax && (type == JSTokenTypes.LPAR || type == JSTokenTypes.ELVIS && builder.lookAhead(1) == JSTokenTypes.LPAR)) {
        if (type == JSTokenTypes.ELVIS) builder.advanceLexer();
        parseArgumentList();
        expr.done(JSStubElementTypes.CALL_EXPRESSION);
      }
      else if (type == JSTokenTypes.BACKQUOTE) {
        parseStringTemplate();
        expr.done(JSElementTypes.TAGGED_TEMPLATE_EXPRESSION);
      }
      else {
        // The dialect may finish expr and put a new marker in the ref. That marker is already
        // open, so the precede at the end of the loop is skipped.
        Ref<PsiBuilder.Marker> ref = Ref.create(expr);
        boolean consumed = parseDialectSpecificMemberExpressionPart(ref);
        if (ref.get() != expr) {
          expr = ref.get();
          continue;
        }
        if (consumed) continue;
        break;
      }
      // Each part wraps what came before: "a.b(c)[d]" nests as index(call(ref(a.b))).
      expr = expr.precede();
    }
    expr.drop();
    return true;
  }

  /**
   * A dialect's own part after a member expression (TypeScript's "!" and generic calls, ...). It may
   * close the marker of what came before and put a new marker before it in the reference: the loop
   * goes on with that one; or read something into the open marker and return true: the loop goes on
   * with the same marker; false (nothing replaced) ends the member expression.
   */
  protected boolean parseDialectSpecificMemberExpressionPart(Ref<PsiBuilder.Marker> left) {
    return false;
  }

  /** "new X(args)" (or "new.target") on the given marker. */
  protected void parseNewExpression(PsiBuilder.Marker expr) {
    builder.advanceLexer();
    // "new.target" is a reference, and no constructor or arguments are read.
    if (builder.getTokenType() == JSTokenTypes.DOT) {
      builder.advanceLexer();
      if (isIdentifierName(builder.getTokenType())) builder.advanceLexer();
      else builder.error(JSBundle.message("javascript.parser.message.expected.name"));
      expr.done(JSElementTypes.REFERENCE_EXPRESSION);
      return;
    }
    if (!parseMemberExpression(false)) {
      builder.error(JSBundle.message("javascript.parser.message.expected.expression"));
    }
    parseTypeArgumentsOfNew();
    // Arguments are optional: "new X" alone is still a new expression.
    if (builder.getTokenType() == JSTokenTypes.LPAR) {
      parseArgumentList();
    }
    expr.done(JSElementTypes.NEW_EXPRESSION);
  }

  /** The type arguments of the constructed type in the dialects with generics ("new Map<K, V>()"). */
  protected void parseTypeArgumentsOfNew() {
  }

  /** "import(specifier)": the call closes the given marker. */
  public void parseImportCall(@NotNull PsiBuilder.Marker call) {
    builder.advanceLexer();
    if (builder.getTokenType() == JSTokenTypes.LPAR) {
      parseArgumentList();
    }
    else {
      builder.error(JSBundle.message("javascript.parser.message.expected.lparen"));
    }
    // A missing "(" is reported, but the node is still a call.
    call.done(JSStubElementTypes.CALL_EXPRESSION);
  }

  public boolean parsePrimaryExpression() {
    IElementType type = builder.getTokenType();
    if (type == JSTokenTypes.THIS_KEYWORD) {
      PsiBuilder.Marker expr = builder.mark();
      builder.advanceLexer();
      expr.done(JSElementTypes.THIS_EXPRESSION);
      return true;
    }
    if (type == JSTokenTypes.FUNCTION_KEYWORD) {
      return myJavaScriptParser.getFunctionParser().parseFunctionExpression();
    }
    if (isIdentifierToken(type)) {
      PsiBuilder.Marker expr = builder.mark();
      builder.advanceLexer();
      expr.done(JSElementTypes.REFERENCE_EXPRESSION);
      return true;
    }
    if (type == JSTokenTypes.NUMERIC_LITERAL || JSTokenTypes.STRING_LITERALS.contains(type) || type == JSTokenTypes.REGEXP_LITERAL ||
        type == JSTokenTypes.NULL_KEYWORD || JSTokenTypes.BOOLEAN_LITERALS.contains(type)) {
      PsiBuilder.Marker expr = builder.mark();
      builder.advanceLexer();
      expr.done(JSStubElementTypes.LITERAL_EXPRESSION);
      return true;
    }
    if (type == JSTokenTypes.BACKQUOTE) {
      parseStringTemplate();
      return true;
    }
    if (type == JSTokenTypes.LBRACKET) {
      parseArrayLiteralExpression();
      return true;
    }
    if (type == JSTokenTypes.LBRACE) {
      parseObjectLiteralExpression(false);
      return true;
    }
    if (type == JSTokenTypes.LPAR) {
      parseParenthesizedExpression();
      return true;
    }
    if (type == JSTokenTypes.XML_START_TAG_START) {
      JSXmlTokensParser xmlParser = myJavaScriptParser.createXmlTokensParser();
      // Code in an element's braces is read back through this parser.
      xmlParser.setEmbeddedExpressionParser(this::parseEmbeddedExpression);
      xmlParser.parseTag();
      return true;
    }
    // "@name" alone is an attribute reference, and only in dialects with E4X.
    if (type == JSTokenTypes.AT && myJavaScriptParser.getDialect().hasFeature(com.intellij.lang.javascript.dialects.JSLanguageFeature.E4X)) {
      PsiBuilder.Marker expr = builder.mark();
      builder.advanceLexer();
      if (isIdentifierName(builder.getTokenType()) || builder.getTokenType() == JSTokenTypes.MULT) builder.advanceLexer();
      else builder.error(JSBundle.message("javascript.parser.message.expected.name"));
      expr.done(JSElementTypes.REFERENCE_EXPRESSION);
      return true;
    }
    return false; // the caller reports the missing expression
  }

  /** The code in an element literal's braces: an expression (or a spread of one), or nothing. */
  protected void parseEmbeddedExpression() {
    if (builder.getTokenType() == JSTokenTypes.DOT_DOT_DOT) {
      PsiBuilder.Marker spread = builder.mark();
      builder.advanceLexer();
      parseAssignmentExpressionChecked();
      spread.done(JSElementTypes.SPREAD_EXPRESSION);
    }
    else if (builder.getTokenType() != JSTokenTypes.RBRACE) {
      parseExpression();
    }
  }

  public void parseParenthesizedExpression() {
    PsiBuilder.Marker expr = builder.mark();
    builder.advanceLexer();
    parseExpression();
    checkMatches(builder, JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen");
    expr.done(JSElementTypes.PARENTHESIZED_EXPRESSION);
  }

  public void parseArrayLiteralExpression() {
    PsiBuilder.Marker array = builder.mark();
    builder.advanceLexer();
    while (builder.getTokenType() != JSTokenTypes.RBRACKET && !builder.eof()) {
      if (builder.getTokenType() == JSTokenTypes.COMMA) {
        // A comma with no element before it is a hole: "[1,,2]" has three slots.
        builder.advanceLexer(); // a hole
        continue;
      }
      if (builder.getTokenType() == JSTokenTypes.DOT_DOT_DOT) {
        PsiBuilder.Marker spread = builder.mark();
        builder.advanceLexer();
        parseAssignmentExpressionChecked();
        spread.done(JSElementTypes.SPREAD_EXPRESSION);
      }
      else if (!parseAssignmentExpression(true)) {
        // A failed element ends the loop, because nothing was consumed; the bracket check below
        // reports it.
        break;
      }
      if (builder.getTokenType() == JSTokenTypes.COMMA) {
        builder.advanceLexer();
      }
      else if (builder.getTokenType() != JSTokenTypes.RBRACKET) {
        builder.error(JSBundle.message("javascript.parser.message.expected.comma.or.rbracket"));
        break;
      }
    }
    checkMatches(builder, JSTokenTypes.RBRACKET, "javascript.parser.message.expected.rbracket");
    array.done(JSElementTypes.ARRAY_LITERAL_EXPRESSION);
  }

  /**
   * "{ name: value, ... }"; forDestructuring reads the object as a pattern, where a shorthand
   * property may have a default ("{a = 1}").
   */
  public void parseObjectLiteralExpression(boolean forDestructuring) {
    PsiBuilder.Marker object = builder.mark();
    builder.advanceLexer();
    boolean first = true;
    while (builder.getTokenType() != JSTokenTypes.RBRACE && !builder.eof()) {
      if (!first) {
        if (builder.getTokenType() == JSTokenTypes.COMMA) {
          builder.advanceLexer();
          // A trailing comma is allowed: "{a: 1,}".
          if (builder.getTokenType() == JSTokenTypes.RBRACE) break;
        }
        else {
          builder.error(JSBundle.message("javascript.parser.message.expected.comma"));
          // After a missing comma the next property is still read when a property can start there,
          // as in "{a: 1 b: 2}".
          if (!isPropertyStart(builder.getTokenType())) break;
        }
      }
      first = false;
      if (!parseProperty(forDestructuring)) {
        // The error marker takes one token, so every round consumes input and the loop ends.
        PsiBuilder.Marker error = builder.mark();
        builder.advanceLexer();
        error.error(JSBundle.message("javascript.parser.message.expected.property.name"));
      }
    }
    checkMatches(builder, JSTokenTypes.RBRACE, "javascript.parser.message.expected.rbrace");
    object.done(JSStubElementTypes.OBJECT_LITERAL_EXPRESSION);
  }

  private boolean isPropertyStart(IElementType type) {
    return isPropertyNameStart(type) || type == JSTokenTypes.DOT_DOT_DOT || type == JSTokenTypes.MULT;
  }

  protected boolean parseProperty(boolean forDestructuring) {
    IElementType type = builder.getTokenType();
    if (type == JSTokenTypes.DOT_DOT_DOT) {
      PsiBuilder.Marker spread = builder.mark();
      builder.advanceLexer();
      parseAssignmentExpressionChecked();
      spread.done(JSElementTypes.SPREAD_EXPRESSION);
      return true;
    }
    if (!isPropertyStart(type)) return false;
    PsiBuilder.Marker property = builder.mark();
    // In a pattern, "{a = 1}" is a shorthand property with a default.
    if (forDestructuring && isIdentifierToken(type) && builder.lookAhead(1) == JSTokenTypes.EQ) {
      builder.advanceLexer();
      builder.advanceLexer();
      parseAssignmentExpressionChecked();
      property.done(JSStubElementTypes.PROPERTY);
      return true;
    }
    return parsePropertyNoMarker(property);
  }

  /** Whether a property's name may start with the token: a name, a keyword, a string or number, "[" of a computed name. */
  public boolean isPropertyNameStart(IElementType token) {
    return JSKeywordSets.PROPERTY_NAMES.contains(token) || token == JSTokenTypes.LBRACKET || isIdentifierName(token);
  }

  /** A property (name and value), a method or an accessor, closing the marker. */
  protected boolean parsePropertyNoMarker(PsiBuilder.Marker property) {
    IElementType type = builder.getTokenType();
    IElementType next = builder.lookAhead(1);
    // "get", "set" or "async" is a modifier only when a name follows, so "{get: 1}" and "{get()
    // {}}" use it as the name. "async" followed by a line break is never a modifier.
    boolean accessor = (type == JSTokenTypes.GET_KEYWORD || type == JSTokenTypes.SET_KEYWORD) && isPropertyNameStart(next) ||
                       type == JSTokenTypes.ASYNC_KEYWORD && (isPropertyNameStart(next) || next == JSTokenTypes.MULT) &&
                       !hasLinefeedAfterCurrent();
    if (accessor) builder.advanceLexer();
    boolean generator = builder.getTokenType() == JSTokenTypes.MULT;
    if (generator) builder.advanceLexer();
    parsePropertyName();
    // "(" or "<" after the name makes a method, "<" for a generic one such as "foo<T>()".
    if (accessor || generator || builder.getTokenType() == JSTokenTypes.LPAR || builder.getTokenType() == JSTokenTypes.LT) {
      myJavaScriptParser.getFunctionParser().parseFunctionRest(property, myJavaScriptParser.getFunctionParser().getFunctionPropertyElementType());
      return true;
    }
    parsePropertyInitializer();
    property.done(JSStubElementTypes.PROPERTY);
    // A doc comment before the property becomes part of it.
    property.setCustomEdgeTokenBinders(INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.DEFAULT_RIGHT_BINDER);
    return true;
  }

  private boolean hasLinefeedAfterCurrent() {
    PsiBuilder.Marker marker = builder.mark();
    builder.advanceLexer();
    boolean result = hasSemanticLinefeedBefore(builder);
    // Rolling back restores the position, so this only looks one token ahead.
    marker.rollbackTo();
    return result;
  }

  /** After a property's name: ": value", or nothing (a shorthand property). */
  public void parsePropertyInitializer() {
    if (builder.getTokenType() == JSTokenTypes.COLON) {
      builder.advanceLexer();
      parseAssignmentExpressionChecked();
    }
    else if (builder.getTokenType() == JSTokenTypes.EQ) {
      // a shorthand property with a default, valid where the object is a pattern
      builder.advanceLexer();
      parseAssignmentExpressionChecked();
    }
  }

  /** A property's name: a computed "[expression]", or one token. */
  public void parsePropertyName() {
    IElementType type = builder.getTokenType();
    if (type == JSTokenTypes.LBRACKET) {
      PsiBuilder.Marker computed = builder.mark();
      builder.advanceLexer();
      parseAssignmentExpressionChecked();
      checkMatches(builder, JSTokenTypes.RBRACKET, "javascript.parser.message.expected.rbracket");
      computed.done(com.intellij.lang.ecmascript6.ES6ElementTypes.COMPUTED_NAME);
    }
    else if (type == JSTokenTypes.SHARP) {
      builder.advanceLexer();
      advancePropertyName(builder.getTokenType());
    }
    else {
      advancePropertyName(type);
    }
  }

  /** Advances past a one-token property name, reporting a token that cannot name one. */
  public void advancePropertyName(IElementType type) {
    if (isPropertyNameStart(type)) {
      builder.advanceLexer();
    }
    else {
      builder.error(JSBundle.message("javascript.parser.message.expected.property.name"));
    }
  }

  /** A template string "`text ${expression} text`". */
  public void parseStringTemplate() {
    PsiBuilder.Marker template = builder.mark();
    builder.advanceLexer();
    while (true) {
      IElementType type = builder.getTokenType();
      if (type == JSTokenTypes.STRING_TEMPLATE_PART) {
        builder.advanceLexer();
      }
      else if (type == JSTokenTypes.DOLLAR) {
        builder.advanceLexer();
        checkMatches(builder, JSTokenTypes.LBRACE, "javascript.parser.message.expected.lbrace");
        parseExpression();
        if (builder.getTokenType() == JSTokenTypes.RBRACE) {
          builder.advanceLexer();
        }
        else {
          builder.error(JSBundle.message("javascript.parser.message.expected.rbrace"));
          // The template ends at the closing backquote or at the first error, including a missing
          // "}" after "${".
          break;
        }
      }
      else if (type == JSTokenTypes.BACKQUOTE) {
        builder.advanceLexer();
        break;
      }
      else {
        builder.error(JSBundle.message("javascript.parser.message.expected.backquote"));
        break;
      }
    }
    template.done(JSStubElementTypes.STRING_TEMPLATE_EXPRESSION);
  }

  public void parseArgumentList() {
    PsiBuilder.Marker arguments = builder.mark();
    parseArgumentListNoMarker();
    arguments.done(JSElementTypes.ARGUMENT_LIST);
  }

  /** "(argument, ...argument)", the current token being "(". */
  public void parseArgumentListNoMarker() {
    builder.advanceLexer();
    boolean first = true;
    while (builder.getTokenType() != JSTokenTypes.RPAR && !builder.eof()) {
      if (!first) {
        // A trailing comma is allowed: "f(a,)".
        if (!checkMatches(builder, JSTokenTypes.COMMA, "javascript.parser.message.expected.comma.or.rparen")) break;
        if (builder.getTokenType() == JSTokenTypes.RPAR) break;
      }
      first = false;
      if (builder.getTokenType() == JSTokenTypes.DOT_DOT_DOT) {
        PsiBuilder.Marker spread = builder.mark();
        builder.advanceLexer();
        parseAssignmentExpressionChecked();
        spread.done(JSElementTypes.SPREAD_EXPRESSION);
      }
      else if (!parseAssignmentExpression(true)) {
        // A failed argument ends the loop; the check below reports the missing ")".
        break;
      }
    }
    checkMatches(builder, JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen");
  }

  /** A type's name "A.B.C" (with type arguments where the dialect has generics), each part a reference. */
  public boolean parseQualifiedTypeName() {
    PsiBuilder.Marker expr = builder.mark();
    IElementType type = builder.getTokenType();
    // "this" and primitive type names may start a type name as well as identifiers.
    if (!isIdentifierToken(type) && type != JSTokenTypes.THIS_KEYWORD && !JSKeywordSets.PRIMITIVE_TYPES.contains(type)) {
      builder.error(JSBundle.message("javascript.parser.message.expected.typename"));
      expr.drop();
      return false;
    }
    builder.advanceLexer();
    expr.done(JSElementTypes.REFERENCE_EXPRESSION);
    // "A.B.C" nests as ref(ref(ref(A).B).C).
    return parseQualifiedTypeNameRest(false, expr.precede());
  }

  /**
   * The ".Name" parts after a type name's first part (or an import type's call), each a reference
   * around what came before; requireName reports when no part follows. Type arguments after the
   * last part are read where the dialect has generics.
   */
  public boolean parseQualifiedTypeNameRest(boolean requireName, @NotNull PsiBuilder.Marker expr) {
    boolean parsedName = false;
    while (builder.getTokenType() == JSTokenTypes.DOT) {
      builder.advanceLexer();
      if (isIdentifierName(builder.getTokenType())) {
        builder.advanceLexer();
      }
      else {
        builder.error(JSBundle.message("javascript.parser.message.expected.name"));
      }
      expr.done(JSElementTypes.REFERENCE_EXPRESSION);
      expr = expr.precede();
      parsedName = true;
    }
    expr.drop();
    if (myJavaScriptParser.hasFeature(com.intellij.lang.javascript.dialects.JSLanguageFeature.GENERICS)) {
      myJavaScriptParser.getTypeParser().tryParseTypeArgumentList(false, false);
    }
    // False only when a name was required and no ".Name" part followed.
    return parsedName || !requireName;
  }
}
