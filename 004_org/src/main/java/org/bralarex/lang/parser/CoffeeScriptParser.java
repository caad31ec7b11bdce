package org.bralarex.lang.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.WhitespacesAndCommentsBinder;
import com.intellij.lang.WhitespacesBinders;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.psi.tree.IElementType;

import static org.bralarex.lang.lexer.CoffeeScriptTokenTypes.*;
import static org.bralarex.lang.parser.CoffeeScriptElementTypes.*;

/**
 * The parser of CoffeeScript: a file is statements, a block is the lines indented deeper than the line that opens it (or one
 * statement after "then" or an arrow on the same line). The tree is JavaScript's: statements, functions, classes and expressions
 * of the JavaScript core; a call may go without parentheses (its arguments run to the line's end), an object without braces.
 */
public class CoffeeScriptParser extends BaseCoffeeScriptParser {
  @Override
  public ASTNode parse(IElementType root, PsiBuilder builder) {
    myBuilder = builder;
    myCoffeeScriptPsiBuilder = new CoffeeScriptPsiBuilder();
    PsiBuilder.Marker file = builder.mark();
    while (!eof()) {
      if (!parseLine(0)) break;
    }
    while (!eof()) {
      PsiBuilder.Marker error = builder.mark();
      advance();
      error.error("Unexpected token");
    }
    file.done(root);
    return builder.getTreeBuilt();
  }

  /** One statement (or several split by ";") of a line at least as deep as INDENT; false when the line is shallower. */
  private boolean parseLine(int indent) {
    if (getCurrentIndent() < indent) return false;
    parseStatement();
    while (isExpressionTerminator() && !eof()) {
      advance();
      if (!eof() && !isNewLine()) parseStatement();
    }
    if (!eof() && !isNewLine()) {
      PsiBuilder.Marker error = mark(false);
      while (!eof() && !isNewLine()) advance();
      error.error("End of line expected");
    }
    return true;
  }

  /** A block of deeper lines begins with the comments on its own lines (not one that ends the head's line). */
  private static final WhitespacesAndCommentsBinder LINES_LEFT_BINDER = (tokens, atStreamEdge, getter) -> {
    for (int i = 0; i < tokens.size(); i++) {
      if (tokens.get(i) == WHITE_SPACE && getter.get(i).toString().contains("\n")) return i + 1;
    }
    return tokens.size();
  };

  /** The block after a statement's head: the deeper lines that follow, else what follows on the line ("then" dropped). */
  private void parseBlock(int headIndent) {
    PsiBuilder.Marker block = mark(false);
    if (isCurrentTokenIn(THEN)) advance();
    if (!eof() && isNewLine()) {
      int indent = getCurrentIndent();
      if (indent > headIndent) {
        block.setCustomEdgeTokenBinders(LINES_LEFT_BINDER, WhitespacesBinders.DEFAULT_RIGHT_BINDER);
        while (!eof() && isNewLine() && getCurrentIndent() >= indent) parseLine(indent);
      }
    }
    else if (!eof()) {
      parseStatement();
    }
    block.done(JSElementTypes.BLOCK_STATEMENT);
  }

  private void parseStatement() {
    int indent = getCurrentIndent();
    PsiBuilder.Marker statement = mark(false);
    IElementType type;
    if (isIf()) {
      advance();
      parseExpression();
      parseBlock(indent);
      if (!eof() && isCurrentTokenIn(ELSE) && (!isNewLine() || getCurrentIndent() == indent)) {
        advance();
        if (isIf() && !isNewLine()) parseStatement();
        else parseBlock(indent);
      }
      type = JSElementTypes.IF_STATEMENT;
    }
    else if (isWhile() || isLoop()) {
      boolean loop = isLoop();
      advance();
      if (!loop) parseExpression();
      parseBlock(indent);
      type = JSElementTypes.WHILE_STATEMENT;
    }
    else if (isForBody()) {
      parseForHead();
      parseBlock(indent);
      type = CoffeeScriptElementTypes.FOR_STATEMENT;
    }
    else if (isCurrentTokenIn(TRY)) {
      advance();
      parseBlock(indent);
      if (isCurrentTokenIn(CATCH)) {
        PsiBuilder.Marker catchBlock = mark(false);
        advance();
        if (isIdentifier()) parameter();
        parseBlock(indent);
        catchBlock.done(JSElementTypes.CATCH_BLOCK);
      }
      if (isCurrentTokenIn(FINALLY)) {
        advance();
        parseBlock(indent);
      }
      type = JSElementTypes.TRY_STATEMENT;
    }
    else if (isSwitch()) {
      parseSwitch(indent);
      type = JSElementTypes.SWITCH_STATEMENT;
    }
    else if (isReturn()) {
      advance();
      if (!eof() && !isNewLine() && !isExpressionTerminator() && !isIf()) parseExpression();
      type = JSStubElementTypes.RETURN_STATEMENT;
    }
    else if (isCurrentTokenIn(BREAK, CONTINUE, DEBUGGER)) {
      IElementType keyword = getTokenType();
      advance();
      type = keyword == BREAK ? JSElementTypes.BREAK_STATEMENT : keyword == CONTINUE ? JSElementTypes.CONTINUE_STATEMENT
                                                                                       : JSElementTypes.DEBUGGER_STATEMENT;
    }
    else if (isThrow()) {
      advance();
      parseExpression();
      type = JSElementTypes.THROW_STATEMENT;
    }
    else if (isVariable()) {
      // the first assignment to a name declares it in the current function
      addVariableInCurrentScope(getTokenText());
      PsiBuilder.Marker variable = mark(false);
      advance();
      advance();
      if (!parseExpression()) myBuilder.error("Expression expected");
      variable.done(JSStubElementTypes.VARIABLE);
      type = JSStubElementTypes.VAR_STATEMENT;
    }
    else {
      if (!parseExpression()) {
        statement.drop();
        PsiBuilder.Marker error = mark(false);
        advance();
        error.error("Statement expected");
        return;
      }
      type = JSElementTypes.EXPRESSION_STATEMENT;
    }
    statement.done(type);
    // postfix conditions and loops: "a() if b", "x++ while y", "f(i) for i in list"
    while (!eof() && !isNewLine() && (isIf() || isWhile() || isForBody())) {
      statement = statement.precede();
      if (isForBody()) {
        parseForHead();
        statement.done(CoffeeScriptElementTypes.FOR_STATEMENT);
      }
      else {
        boolean condition = isIf();
        advance();
        parseExpression();
        statement.done(condition ? JSElementTypes.IF_STATEMENT : JSElementTypes.WHILE_STATEMENT);
      }
    }
  }

  /** "for [own] a[, b] in|of expression [by step] [when condition]". */
  private void parseForHead() {
    advance();
    if (isCurrentTokenIn(OWN)) advance();
    while (isIdentifier() || isThis() || isCurrentTokenIn(BRACKET_START, BRACE_START, COMMA)) {
      if (isComma()) advance();
      else if (isIdentifier()) variable();
      else parsePrimary();
    }
    if (isCurrentTokenIn(IN, OF)) {
      advance();
      parseExpression();
    }
    while (isCurrentTokenIn(BY, WHEN)) {
      advance();
      parseExpression();
    }
  }

  private void parseSwitch(int indent) {
    advance();
    if (!isNewLine()) parseExpression();
    if (eof() || !isNewLine() || getCurrentIndent() <= indent) return;
    int inner = getCurrentIndent();
    while (!eof() && isNewLine() && getCurrentIndent() == inner && isCurrentTokenIn(WHEN, ELSE)) {
      PsiBuilder.Marker clause = mark(false);
      boolean when = isCurrentTokenIn(WHEN);
      advance();
      if (when) {
        parseExpression();
        while (isComma()) {
          advance();
          parseExpression();
        }
      }
      parseBlock(inner);
      clause.done(JSElementTypes.CASE_CLAUSE);
    }
  }

  @Override
  protected boolean parseExpression() {
    return parseBinary(BINARY_OPERATION_PRIORITY.length - 1);
  }

  /** The operators of PRIORITY and tighter; assignments (the last priority) group to the right. */
  private boolean parseBinary(int priority) {
    if (priority < 0) return parseUnary();
    PsiBuilder.Marker left = mark(false);
    if (!parseBinary(priority - 1)) {
      left.drop();
      return false;
    }
    boolean assignment = priority == BINARY_OPERATION_PRIORITY.length - 1;
    while (!eof() && isBinaryOperator(priority) && !(isExist() && priority != BINARY_OPERATION_PRIORITY.length - 2)) {
      // as in JavaScript, the assigned reference defines what it names (@a = ... defines a of the instance)
      IElementType leftType = assignment && myBuilder.getLatestDoneMarker() != null ? myBuilder.getLatestDoneMarker().getTokenType() : null;
      if (leftType == JSElementTypes.REFERENCE_EXPRESSION || leftType == JSElementTypes.INDEXED_PROPERTY_ACCESS_EXPRESSION) {
        PsiBuilder.Marker definition = left;
        left = definition.precede();
        definition.done(JSStubElementTypes.DEFINITION_EXPRESSION);
      }
      parseBinaryOperator();
      if (!parseBinary(assignment ? priority : priority - 1)) myBuilder.error("Expression expected");
      left.done(getOperationElementTypes()[priority]);
      if (assignment) return true;
      left = left.precede();
    }
    left.drop();
    return true;
  }

  private boolean parseUnary() {
    if (isCurrentTokenIn(NEW)) {
      PsiBuilder.Marker expression = mark(false);
      advance();
      PsiBuilder.Marker target = mark(false);
      parsePrimary();
      while (!eof() && !isNewLine() && (isCurrentTokenIn(DOT) || isPrototype())) {
        advance();
        if (isIdentifier()) advance();
        target.done(JSElementTypes.REFERENCE_EXPRESSION);
        target = target.precede();
      }
      target.drop();
      if (isInvocationWithBraces()) parseArguments();
      else if (startsImplicitArgument()) parseImplicitArguments();
      expression.done(JSElementTypes.NEW_EXPRESSION);
      return parseAccessors(expression.precede(), getCurrentIndent());
    }
    if (getPrefixOperators().contains(getTokenType())) {
      PsiBuilder.Marker expression = mark(false);
      advance();
      if (!parseUnary()) myBuilder.error("Expression expected");
      expression.done(getPrefixExpressionElementType());
      return true;
    }
    PsiBuilder.Marker expression = mark(false);
    int indent = getCurrentIndent();
    if (!parsePrimary()) {
      expression.drop();
      return false;
    }
    parseAccessors(expression, indent);
    return true;
  }

  /** Member access, indexes, soaks and calls after an operand (the marker is at the operand's start; it is used up). */
  private boolean parseAccessors(PsiBuilder.Marker expression, int indent) {
    while (!eof()) {
      if (isCurrentTokenIn(PLUS_PLUS, MINUS_MINUS) && !hasSpaceBefore()) {
        advance();
        expression.done(getPostfixExpressionElementType());
      }
      else if (isAccessor(indent) && !(isNewLine() && getCurrentIndent() <= indent)) {
        if (isExist()) {
          advance();
          // "?" then a line break ends an existence check ("a?"): an accessor on the next line applies to it
          if (!isCurrentTokenIn(DOT, BRACKET_START, PARENTHESIS_START) || isNewLine()) {
            expression.done(getPostfixExpressionElementType());
            expression = expression.precede();
            continue;
          }
        }
        if (isCurrentTokenIn(DOT) || isPrototype()) {
          advance();
          if (isIdentifier()) advance();
          expression.done(JSElementTypes.REFERENCE_EXPRESSION);
        }
        else if (isCurrentTokenIn(BRACKET_START)) {
          advance();
          parseExpression();
          if (isSplatOrRange()) {
            advance();
            if (!isCurrentTokenIn(BRACKET_END)) parseExpression();
          }
          expect(BRACKET_END, "']' expected");
          expression.done(JSElementTypes.INDEXED_PROPERTY_ACCESS_EXPRESSION);
        }
        else {
          expression.done(getPostfixExpressionElementType());
        }
      }
      else if (isInvocationWithBraces()) {
        parseArguments();
        expression.done(JSStubElementTypes.CALL_EXPRESSION);
      }
      else if (startsImplicitArgument()) {
        parseImplicitArguments();
        expression.done(JSStubElementTypes.CALL_EXPRESSION);
      }
      else {
        break;
      }
      expression = expression.precede();
    }
    expression.drop();
    return true;
  }

  /** Whether the token after a space on the same line starts the first argument of a call without parentheses. */
  private boolean startsImplicitArgument() {
    if (eof() || isNewLine() || !hasSpaceBefore()) return false;
    IElementType type = getTokenType();
    if (isTokenIn(type, PLUS, MINUS)) return rawLookup(1) != WHITE_SPACE;
    if (isTokenIn(type, BRACKET_START)) return true;
    return isIdentifier() || isLiteral() || isThis() || isCode() && !isParenthetical() || isTokenIn(type, BRACE_START, EXCL, TILDE,
      NEW, TYPEOF, DELETE, DO, SUPER, NULL, UNDEFINED, CLASS, SPLAT) || isParenthetical();
  }

  private void parseArguments() {
    PsiBuilder.Marker arguments = mark(false);
    advance();
    while (!eof() && !isCurrentTokenIn(PARENTHESIS_END)) {
      if (!parseArgument()) break;
      if (isComma()) advance();
    }
    expect(PARENTHESIS_END, "')' expected");
    arguments.done(JSElementTypes.ARGUMENT_LIST);
  }

  private void parseImplicitArguments() {
    PsiBuilder.Marker arguments = mark(false);
    parseArgument();
    while (isComma()) {
      advance();
      parseArgument();
    }
    arguments.done(JSElementTypes.ARGUMENT_LIST);
  }

  private boolean parseArgument() {
    if (isIdentifier() && isTokenIn(lookAhead(1), COLON)) return parseImplicitObject();
    if (!parseExpression()) return false;
    if (isSplatSymbol()) advance();
    return true;
  }

  private boolean parsePrimary() {
    IElementType type = getTokenType();
    if (type == null) return false;
    PsiBuilder.Marker expression = mark(false);
    if (isCode() && isFunctionAhead()) {
      expression.drop();
      parseFunction();
      return true;
    }
    if (isTokenIn(type, IDENTIFIER, STRING_LITERAL, NUMBER) && isTokenIn(lookAhead(1), COLON) && !isNewLine(1)) {
      expression.drop();
      return parseImplicitObject();
    }
    if (isIdentifier()) {
      advance();
      expression.done(JSElementTypes.REFERENCE_EXPRESSION);
    }
    else if (isThis()) {
      boolean shortThis = isShortThis();
      advance();
      expression.done(JSElementTypes.THIS_EXPRESSION);
      if (shortThis && isIdentifier() && !hasSpaceBefore()) {
        expression = expression.precede();
        advance();
        expression.done(JSElementTypes.REFERENCE_EXPRESSION);
      }
    }
    else if (isSuper()) {
      advance();
      expression.done(JSElementTypes.SUPER_EXPRESSION);
    }
    else if (isTokenIn(type, NUMBER, BOOL, NULL, UNDEFINED, JAVASCRIPT_LITERAL)) {
      advance();
      expression.done(JSStubElementTypes.LITERAL_EXPRESSION);
    }
    else if (isTokenIn(type, STRING_LITERAL, HEREDOC_START, REGEX_START, HEREGEX_START)) {
      expression.done(parseStringLike() ? JSStubElementTypes.STRING_TEMPLATE_EXPRESSION
                      : type == HEREDOC_START ? CoffeeScriptElementTypes.HEREDOC_LITERAL : JSStubElementTypes.LITERAL_EXPRESSION);
    }
    else if (isParenthetical()) {
      advance();
      parseExpression();
      expect(PARENTHESIS_END, "')' expected");
      expression.done(JSElementTypes.PARENTHESIZED_EXPRESSION);
    }
    else if (isCurrentTokenIn(BRACKET_START)) {
      parseArray();
      expression.done(JSElementTypes.ARRAY_LITERAL_EXPRESSION);
    }
    else if (isCurrentTokenIn(BRACE_START)) {
      advance();
      while (!eof() && !isCurrentTokenIn(BRACE_END)) {
        if (!parseProperty()) break;
        skipCommaAndTerminator();
      }
      expect(BRACE_END, "'}' expected");
      expression.done(OBJECT);
    }
    else if (isCurrentTokenIn(CLASS)) {
      parseClass();
      expression.done(CoffeeScriptElementTypes.CLASS_EXPRESSION);
    }
    else {
      expression.drop();
      return false;
    }
    return true;
  }

  private boolean isNewLine(int stepAhead) {
    PsiBuilder.Marker mark = mark(true);
    for (int i = 0; i < stepAhead; i++) advance();
    boolean newLine = isNewLine();
    mark.rollbackTo();
    return newLine;
  }

  /** A string, here-document or regular expression with its interpolations; whether it had any. */
  private boolean parseStringLike() {
    IElementType start = getTokenType();
    boolean interpolated = false;
    if (start == STRING_LITERAL) {
      String text = getTokenText();
      advance();
      if (text.startsWith("'") || text.length() > 1 && text.endsWith("\"")) return false;
      while (!eof() && isCurrentTokenIn(INTERPOLATION_START, STRING_LITERAL)) {
        if (parseInterpolation()) {
          interpolated = true;
          continue;
        }
        String piece = getTokenText();
        advance();
        if (piece.endsWith("\"")) break;
      }
      return interpolated;
    }
    IElementType end = start == HEREDOC_START ? HEREDOC_END : start == REGEX_START ? REGEX_END : HEREGEX_END;
    advance();
    while (!eof() && !isCurrentTokenIn(end)) {
      if (parseInterpolation()) interpolated = true;
      else advance();
    }
    expect(end, "End expected");
    return interpolated;
  }

  private boolean parseInterpolation() {
    if (!isCurrentTokenIn(INTERPOLATION_START)) return false;
    PsiBuilder.Marker embedded = mark(false);
    advance();
    if (!isCurrentTokenIn(INTERPOLATION_END)) parseExpression();
    expect(INTERPOLATION_END, "'}' expected");
    embedded.done(JSElementTypes.EMBEDDED_EXPRESSION);
    return true;
  }

  private void parseArray() {
    advance();
    while (!eof() && !isCurrentTokenIn(BRACKET_END)) {
      if (!parseExpression()) break;
      if (isSplatOrRange()) {
        advance();
        if (!isCurrentTokenIn(BRACKET_END, COMMA)) parseExpression();
      }
      skipCommaAndTerminator();
    }
    expect(BRACKET_END, "']' expected");
  }

  /** Properties "name: value" of an object without braces: on the line, or on the lines at the indent of the first. */
  private boolean parseImplicitObject() {
    PsiBuilder.Marker object = mark(false);
    int indent = getCurrentIndent();
    boolean first = true;
    while (!eof() && (first || isComma() && isTokenIn(lookAhead(2), COLON) ||
                      isNewLine() && getCurrentIndent() == indent && isTokenIn(lookAhead(1), COLON))) {
      if (isComma()) advance();
      if (!parseProperty()) break;
      first = false;
    }
    object.done(OBJECT);
    return true;
  }

  private boolean parseProperty() {
    PsiBuilder.Marker property = mark(false);
    if (isThis()) advance();
    if (!(isIdentifier() || isCurrentTokenIn(STRING_LITERAL, NUMBER))) {
      property.drop();
      return false;
    }
    int indent = getCurrentIndent();
    advance();
    if (isCurrentTokenIn(COLON)) {
      advance();
      if (!eof() && isNewLine() && getCurrentIndent() > indent) parseImplicitObject();
      else parseExpression();
    }
    property.done(CoffeeScriptElementTypes.PROPERTY);
    return true;
  }

  /** Whether the current "(" (or arrow) starts a function: its ")" is followed by an arrow. */
  private boolean isFunctionAhead() {
    if (isCurrentTokenIn(FUNCTION, FUNCTION_BIND)) return true;
    PsiBuilder.Marker mark = mark(true);
    int depth = 0;
    boolean function = false;
    while (!eof()) {
      if (isCurrentTokenIn(PARENTHESIS_START)) depth++;
      else if (isCurrentTokenIn(PARENTHESIS_END) && --depth == 0) {
        advance();
        function = isCurrentTokenIn(FUNCTION, FUNCTION_BIND);
        break;
      }
      advance();
    }
    mark.rollbackTo();
    return function;
  }

  private void parseFunction() {
    int indent = getCurrentIndent();
    PsiBuilder.Marker function = mark(false);
    PsiBuilder.Marker parameters = mark(false);
    startScope();
    if (isParenthetical()) {
      advance();
      while (!eof() && !isCurrentTokenIn(PARENTHESIS_END)) {
        PsiBuilder.Marker parameter = mark(false);
        if (isThis()) advance();
        if (isIdentifier()) {
          addVariableInCurrentScope(getTokenText());
          advance();
        }
        else if (isCurrentTokenIn(BRACE_START, BRACKET_START)) parsePrimary();
        else {
          parameter.drop();
          break;
        }
        if (isSplatSymbol()) advance();
        if (isCurrentTokenIn(EQ)) {
          advance();
          parseExpression();
        }
        parameter.done(PARAMETER);
        if (isComma()) advance();
      }
      expect(PARENTHESIS_END, "')' expected");
    }
    parameters.done(JSElementTypes.PARAMETER_LIST);
    advance();
    if (!eof() && (!isNewLine() || getCurrentIndent() > indent) && !isCurrentTokenIn(PARENTHESIS_END, BRACKET_END, BRACE_END, COMMA)) {
      parseBlock(indent);
    }
    endScope();
    function.done(JSStubElementTypes.FUNCTION_EXPRESSION);
  }

  /** "class [Name] [extends Base]" and its body: properties (methods) on the deeper lines. */
  private void parseClass() {
    int indent = getCurrentIndent();
    advance();
    if (isIdentifier()) advance();
    else if (isThis()) parsePrimary();
    if (isCurrentTokenIn(EXTENDS)) {
      PsiBuilder.Marker extendsList = mark(false);
      advance();
      PsiBuilder.Marker member = mark(false);
      parseUnary();
      member.done(JSElementTypes.REFERENCE_LIST_MEMBER);
      extendsList.done(JSStubElementTypes.EXTENDS_LIST);
    }
    if (!eof() && isNewLine() && getCurrentIndent() > indent) {
      int inner = getCurrentIndent();
      while (!eof() && isNewLine() && getCurrentIndent() >= inner) {
        if (!isTokenIn(isThis() ? lookAhead(2) : lookAhead(1), COLON) || !parseProperty()) parseLine(inner);
      }
    }
  }

  private void variable() {
    addVariableInCurrentScope(getTokenText());
    PsiBuilder.Marker variable = mark(false);
    advance();
    variable.done(JSStubElementTypes.VARIABLE);
  }

  private void parameter() {
    PsiBuilder.Marker parameter = mark(false);
    advance();
    parameter.done(JSStubElementTypes.PARAMETER);
  }

  private void expect(IElementType type, String message) {
    if (isCurrentTokenIn(type)) advance();
    else myBuilder.error(message);
  }
}
