/*
 * Shared base for the CoffeeScript parser. It holds token predicates that a subclass's
 * parseExpression uses to pick the construct starting at the current token. It also supplies the
 * operator tables and hooks through which OperationParserHelper builds prefix, postfix and binary
 * expressions by priority. Scope tracking goes through myCoffeeScriptPsiBuilder. Lookahead helpers
 * mark, advance and roll back, so they leave the lexer position unchanged.
 */
package org.bralarex.lang.parser;

import com.intellij.indentation.AbstractIndentParser;
import com.intellij.indentation.OperationParserHelper;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static org.bralarex.lang.lexer.CoffeeScriptTokenTypes.*;
import static org.bralarex.lang.parser.CoffeeScriptElementTypes.*;

public abstract class BaseCoffeeScriptParser extends AbstractIndentParser
  implements OperationParserHelper.BinaryOperationParser, OperationParserHelper.CustomBinaryOperationParser, PsiParser  {

  @Override
  protected IElementType getIndentElementType() {
    return null;
  }

  @Override
  protected IElementType getEolElementType() {
    return null;
  }

  /**
   * The scope helpers and isVariable dereference this with no null check, so a subclass must
   * assign it before parsing starts.
   */
  protected CoffeeScriptPsiBuilder myCoffeeScriptPsiBuilder;

  protected void startScope() {
    myCoffeeScriptPsiBuilder.startScope();
  }

  protected void endScope() {
    myCoffeeScriptPsiBuilder.endScope();
  }

  /**
   * Names recorded here are what isInScope, and through it isVariable, checks later.
   */
  protected void addVariableInCurrentScope(@NotNull String variableName) {
    myCoffeeScriptPsiBuilder.addVariableInCurrentScope(variableName);
  }

  protected boolean isInScope(String name) {
    return myCoffeeScriptPsiBuilder.isInScope(name);
  }

  public void advance() {
    myBuilder.advanceLexer();
  }

  protected boolean nextTokenOnNewLine() {
    // Rolling back to this marker restores the lexer, so the caller only learns whether the
    // following token starts a new line.
    final PsiBuilder.Marker mark = mark(true);
    advance();
    boolean isNewLine = isNewLine();
    mark.rollbackTo();
    return isNewLine;
  }

  /**
   * stepAhead 0 yields the current token's text. At a DOT, 1 yields the text of the token after
   * the dot.
   */
  @NotNull
  protected String getTokenText(int stepAhead) {
    PsiBuilder.Marker mark = mark(true);
    for (int i = 0; i < stepAhead; i++) {
      myBuilder.advanceLexer();
    }
    String tokenText = getTokenText();
    mark.rollbackTo();
    return tokenText;
  }

  protected int getCurrentOffset() {
    return myBuilder.getCurrentOffset();
  }

  protected char charAt(int offset) {
    return myBuilder.getOriginalText().charAt(offset);
  }

  /**
   * Consumes any run of commas and semicolons mixed in any order, stopping at end of input.
   */
  protected void skipCommaAndTerminator() {
    while (!eof() && (isComma() || isExpressionTerminator())) {
      advance();
    }
  }

  protected boolean isExpressionTerminator() {
    return isCurrentTokenIn(SEMICOLON);
  }

  /**
   * Compares by reference. A null varargs array or no match gives false.
   */
  protected static boolean isTokenIn(IElementType elementType, IElementType...types) {
    if (types != null) {
      for (IElementType type : types) {
        if (elementType == type) return true;
      }
    }
    return false;
  }

  protected boolean isCurrentTokenIn(IElementType... types) {
    IElementType token = myBuilder.getTokenType();
    // At end of input the token type is null, so nothing matches.
    return token != null ? isTokenIn(token, types) : false;
  }

  protected boolean isPostfixOperator() {
    return POSTFIX_OPERATORS.contains(getTokenType());
  }

  protected boolean isOperationSymbol() {
    // Because && binds tighter than ||, the whitespace test applies only to additive operators. In
    // "a -b" the minus has space before and none after, so it is not an operation symbol. "a - b"
    // and "a-b" both count.
    return ARITHMETIC_MUL_OPERATORS.contains(getTokenType()) ||
      ARITHMETIC_SUM_OPERATORS.contains(getTokenType()) && (rawLookup(-1) != WHITE_SPACE || rawLookup(1) == WHITE_SPACE) ||
      ARITHMETIC_BIT_OPERATORS.contains(getTokenType()) ||
      RELATIONAL_OPERATIONS.contains(getTokenType()) ||
      EQUALITY_OPERATIONS.contains(getTokenType()) ||
      ASSIGNMENT_OPERATIONS.contains(getTokenType()) ||
      BIT_AND.contains(getTokenType()) ||
      BIT_OR.contains(getTokenType()) ||
      BIT_XOR.contains(getTokenType()) ||
      LOGIC_AND.contains(getTokenType()) ||
      LOGIC_OR.contains(getTokenType());
  }

  protected boolean isIf() {
    return isCurrentTokenIn(IF, UNLESS);
  }

  protected boolean isPrototype() {
    return isCurrentTokenIn(PROTOTYPE);
  }

  protected boolean isIdentifier() {
    return isIdentifier(getTokenType());
  }

  protected static boolean isIdentifier(@Nullable IElementType type) {
    return isTokenIn(type, IDENTIFIER);
  }

  protected boolean isSuper() {
    return isCurrentTokenIn(SUPER);
  }

  protected boolean isComma() {
    return isCurrentTokenIn(COMMA);
  }

  protected boolean isParenthetical() {
    return isCurrentTokenIn(PARENTHESIS_START);
  }

  protected boolean isThis() {
    return isCurrentTokenIn(THIS);
  }

  protected boolean isShortThis() {
    return isCurrentTokenIn(THIS) && getTokenText().equals("@");
  }

  protected boolean isSplatSymbol() {
    return isCurrentTokenIn(SPLAT);
  }

  protected boolean isSplatOrRange() {
    return isSplatSymbol() || isCurrentTokenIn(RANGE);
  }

  protected boolean isRangeSymbol() {
    return isCurrentTokenIn(RANGE) || isSplatSymbol();
  }

  /**
   * rawLookup(-1) sees whitespace tokens too. "x = [1]" has WHITE_SPACE before the bracket, which
   * ARRAY_PREFIX contains, so it is an array. "a[0]" follows an IDENTIFIER, so isIndex treats it
   * as an index.
   */
  protected boolean isArray() {
    if (isCurrentTokenIn(BRACKET_START)) {
      final IElementType prevElement = rawLookup(-1);
      return getCurrentOffset() == 0
        || OPERATION_SIGNS.contains(prevElement) && !EXIST_OPERATORS.contains(prevElement)
        || ARRAY_PREFIX.contains(prevElement);
    }
    return false;
  }

  protected boolean isIndex() {
    if (isCurrentTokenIn(BRACKET_START)) {
      return !isArray();
    }
    return false;
  }

  /**
   * A token indented less than origIndent ends the accessor chain. After a DOT, an identifier, a
   * BOOL token or the text "is" continues the chain.
   */
  protected boolean isAccessor(int origIndent) {
    if (isExist())
      return true;

    if (origIndent > getCurrentIndent())
      return false;

    IElementType currentTokenType = getTokenType();
    if (currentTokenType == DOT) {
      currentTokenType = lookAhead(1);
      final String tokenText = getTokenText(1);
      if (isIdentifier(currentTokenType) || tokenText.equals("is") || isTokenIn(currentTokenType, BOOL))
        return true;
    } else {
      if (isPrototype() || isIndex())
        return true;
      if (isExist())
        return true;
    }
    return false;
  }

  /**
   * "?" is the existence operator when glued to the preceding token, as in "a?.b", or when it
   * opens a line. "a ?" with a space is not.
   */
  protected boolean isExist() {
    return isCurrentTokenIn(EXIST) && (!hasSpaceBefore() || isNewLine());
  }

  protected boolean hasSpaceBefore() {
    return rawLookup(-1) == WHITE_SPACE;
  }

  protected boolean isSimpleAssignable() {
    return isIdentifier() || isThis();
  }

  protected boolean isThisProperty() {
    return isThis() && isIdentifier(rawLookup(1));
  }

  protected boolean isSwitchEnd() {
    return isCurrentTokenIn(CATCH, FINALLY);
  }

  /**
   * Reads the raw character before "(": "f(x)" is a braced invocation, while "f (x)" is not.
   */
  protected boolean isInvocationWithBraces() {
    return isCurrentTokenIn(PARENTHESIS_START) &&
           !isNewLine() &&
           charAt(getCurrentOffset() - 1) != ' ';
  }

  protected boolean isString() {
    return isString(getTokenType());
  }

  protected boolean isString(IElementType type) {
    return isTokenIn(type, HEREDOC_START, STRING_LITERAL);
  }

  protected boolean isRegexp() {
    return isCurrentTokenIn(HEREGEX_START, HEREGEX_START, REGEX_START);
  }

  protected boolean isWhile() {
    return isCurrentTokenIn(WHILE, UNTIL);
  }

  protected boolean isThrow() {
    return isCurrentTokenIn(THROW);
  }

  protected boolean isCode() {
    return isCurrentTokenIn(FUNCTION, FUNCTION_BIND) || isParenthetical();
  }

  protected boolean isReturn() {
    return isCurrentTokenIn(RETURN);
  }

  protected boolean isSwitch() {
    return isCurrentTokenIn(SWITCH);
  }

  protected boolean isAlphaNumeric() {
    return isCurrentTokenIn(NUMBER, STRING_LITERAL) || isString();
  }

  protected boolean isLiteral() {
    return isAlphaNumeric() || isRegexp() || isCurrentTokenIn(JAVASCRIPT_LITERAL, BOOL);
  }

  protected boolean isObjAssignable() {
    return isIdentifier() || isAlphaNumeric() || isThisProperty();
  }

  protected boolean isStatement() {
    return isCurrentTokenIn(BREAK, DEBUGGER, CONTINUE) || isReturn();
  }

  protected boolean isVariable() {
    // The first "x = 1" counts as a variable once x is added to scope; a later "x = 2" finds x
    // already in scope and does not.
    return isIdentifier() && isTokenIn(lookAhead(1), EQ) && !isInScope(getTokenText());
  }

  protected boolean isForBody() {
    return isCurrentTokenIn(FOR);
  }

  protected boolean isLoop() {
    return isCurrentTokenIn(LOOP);
  }

  protected abstract boolean parseExpression();

  /**
   * A "!" directly followed by a relational operator forms one relational symbol. isBinaryOperator
   * and parseBinaryOperator apply the same pairing.
   */
  protected boolean isRelationSymbol() {
    if (isCurrentTokenIn(EXCL)) {
      return RELATIONAL_OPERATIONS.contains(lookAhead(1));
    }
    return RELATIONAL_OPERATIONS.contains(getTokenType());
  }

  @Override
   public boolean parseSimpleExpression() {
    return parseExpression();
  }

  @Override
  public TokenSet getWhitespaceTokenSet() {
    return WHITESPACES;
  }

  @Override
  public TokenSet getPrefixOperators() {
    return PREFIX_OPERATORS;
  }

  @Override
  public TokenSet getPostfixOperators() {
    return POSTFIX_OPERATORS;
  }

  @NotNull
  @Override
  public TokenSet[] getOperatorsByPriority() {
    return BINARY_OPERATION_PRIORITY;
  }

  @Nullable
  @Override
  public IElementType getPostfixExpressionElementType() {
    return POSTFIX_EXPRESSION;
  }

  @Nullable
  @Override
  public IElementType getPrefixExpressionElementType() {
    return PREFIX_EXPRESSION;
  }

  @NotNull
  @Override
  public IElementType[] getOperationElementTypes() {
    return BINARY_OPERATIONS_ELEMENT;
  }

  /**
   * At the relational priority level a leading EXCL is skipped for the test, so the operator after
   * it decides the match.
   */
  @Override
  public boolean isBinaryOperator(int priority) {
    IElementType elementType = getTokenType();
    if (isCurrentTokenIn(EXCL) && BINARY_OPERATION_PRIORITY[priority] == RELATIONAL_OPERATIONS) {
      elementType = lookAhead(1);
    }
    return BINARY_OPERATION_PRIORITY[priority].contains(elementType);
  }

  @Override
  public void parseBinaryOperator() {
    // Consumes the "!" of a negated relational pair before the operator itself, so both tokens
    // fall inside the operation.
    if (isCurrentTokenIn(EXCL)) {
      advance();
    }
    advance();
  }

  /**
   * Twelve entries, returned by getOperationElementTypes next to BINARY_OPERATION_PRIORITY. The
   * last gives ASSIGN_EXPRESSION, every other BINARY_EXPRESSION.
   */
  private static final IElementType[] BINARY_OPERATIONS_ELEMENT = new IElementType[]{
    BINARY_EXPRESSION,
    BINARY_EXPRESSION,
    BINARY_EXPRESSION,
    BINARY_EXPRESSION,
    BINARY_EXPRESSION,
    BINARY_EXPRESSION,
    BINARY_EXPRESSION,
    BINARY_EXPRESSION,
    BINARY_EXPRESSION,
    BINARY_EXPRESSION,
    BINARY_EXPRESSION,
    ASSIGN_EXPRESSION
  };
  /**
   * Tokens after which a "[" opens an array literal in isArray: listed punctuation, operation
   * signs and equality operators, minus EXIST.
   */
  private final TokenSet ARRAY_PREFIX = TokenSet.andNot(TokenSet.orSet(TokenSet.create(
    BRACKET_START, BRACE_START, PARENTHESIS_START, EQ, COLON, WHITE_SPACE, COMMA,
    INTERPOLATION_START, EXIST_EQ
  ), OPERATION_SIGNS, EQUALITY_OPERATIONS), TokenSet.create(EXIST));
}
