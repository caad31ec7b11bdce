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
 * Functions: declarations, expressions, methods and accessors of object literals, their parameter
 * lists and bodies. The dialects' parsers choose the element types and add arrow functions.
 */
@SuppressWarnings("rawtypes")
public class FunctionParser<P extends JavaScriptParser> extends JavaScriptParserBase<P> {
  public FunctionParser(@NotNull P parser) {
    super(parser);
  }

  /** Whether a parameter or variable starting with the token is a destructuring pattern. */
  public static boolean willParseDestructuringAssignment(IElementType firstToken) {
    return firstToken == JSTokenTypes.LBRACE || firstToken == JSTokenTypes.LBRACKET;
  }

  public void parseFunctionDeclaration() {
    parseFunctionNoMarker(builder.mark(), false);
  }

  /** A function declaration on a marker that may already hold its attribute list. */
  public void parseFunctionDeclaration(@NotNull PsiBuilder.Marker function) {
    parseFunctionNoMarker(function, false);
  }

  public boolean parseFunctionExpression() {
    return parseFunctionNoMarker(builder.mark(), true);
  }

  /** "[async] function [*] name(parameters) { body }" closing the marker; a declaration's name may only be missing after "export default". */
  protected boolean parseFunctionNoMarker(@NotNull PsiBuilder.Marker function, boolean expression) {
    // The "async" is optional, and a missing "function" is reported without stopping, so the name,
    // parameters and body are still read into the same node.
    if (builder.getTokenType() == JSTokenTypes.ASYNC_KEYWORD) builder.advanceLexer();
    checkMatches(builder, JSTokenTypes.FUNCTION_KEYWORD, "javascript.parser.message.expected.function");
    if (builder.getTokenType() == JSTokenTypes.MULT) builder.advanceLexer();
    if (builder.getTokenType() == JSTokenTypes.GET_KEYWORD || builder.getTokenType() == JSTokenTypes.SET_KEYWORD) {
      // "get" or "set" is skipped as an accessor keyword only when a name follows, so in "function
      // get()" the word "get" stays the function's name.
      if (isIdentifierName(builder.lookAhead(1))) builder.advanceLexer(); // ActionScript: function get name()
    }
    if (isIdentifierToken(builder.getTokenType())) {
      builder.advanceLexer();
      // Dotted names are read only for declarations. A dot with no name after it is consumed
      // without an error, and the loop goes on.
      while (builder.getTokenType() == JSTokenTypes.DOT && !expression) { // JavaScript 1.x: function a.b.c()
        builder.advanceLexer();
        if (isIdentifierName(builder.getTokenType())) builder.advanceLexer();
      }
    }
    else if (!expression && builder.getTokenType() != JSTokenTypes.LPAR && builder.getTokenType() != JSTokenTypes.LT) {
      builder.error(JSBundle.message("javascript.parser.message.expected.function.name"));
    }
    return parseFunctionRest(function, expression ? getFunctionExpressionElementType() : getFunctionDeclarationElementType());
  }

  /** What follows a function's name: type parameters, parameters, return type, body (or ";" where the dialect allows none). */
  public boolean parseFunctionRest(@NotNull PsiBuilder.Marker function, @NotNull IElementType type) {
    // This returns true in plain JavaScript and its result is ignored; a bad type parameter list
    // reports its own errors.
    myJavaScriptParser.getTypeParser().tryParseTypeParameterList();
    boolean result = true;
    if (builder.getTokenType() == JSTokenTypes.LPAR) {
      result = parseParameterList(false);
    }
    else {
      builder.error(JSBundle.message("javascript.parser.message.expected.lparen"));
      result = false;
    }
    // The return type and body are still read after a missing "(" so they stay inside the function
    // node; the result stays false.
    parseReturnType();
    if (builder.getTokenType() == JSTokenTypes.LBRACE) {
      parseFunctionBody();
    }
    else if (!isBodyOptional()) {
      builder.error(JSBundle.message("javascript.parser.message.expected.lbrace"));
    }
    else {
      // With no body, the declaration must end with ";" as a statement would.
      myJavaScriptParser.getStatementParser().forceCheckForSemicolon();
    }
    function.done(type);
    // The binders are set after done(): a doc comment just before the function becomes part of its
    // node, and trailing whitespace stays outside.
    function.setCustomEdgeTokenBinders(INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.DEFAULT_RIGHT_BINDER);
    return result;
  }

  /** ": type" after the parameters in the dialects with types. */
  protected void parseReturnType() {
    myJavaScriptParser.getTypeParser().tryParseType();
  }

  /** Whether a function may end without a body (a declaration of a dialect with types). */
  protected boolean isBodyOptional() {
    return false;
  }

  public void parseFunctionBody() {
    myJavaScriptParser.getStatementParser().parseBlock();
  }

  /**
   * The parameter list "(a, b = 1, ...rest)", after the type parameters where the dialect has them ("<T>(x: T)" of a signature);
   * singleParameter reads one parameter without parentheses (as before "=>" of an arrow function).
   */
  public boolean parseParameterList(boolean singleParameter) {
    // A single parameter without parentheses has no type parameters.
    if (!singleParameter) myJavaScriptParser.getTypeParser().tryParseTypeParameterList();
    PsiBuilder.Marker list = builder.mark();
    boolean result = true;
    if (singleParameter) {
      result = parseParameter();
    }
    else if (checkMatches(builder, JSTokenTypes.LPAR, "javascript.parser.message.expected.lparen")) {
      boolean first = true;
      // "()" reads no parameter. The loop ends at ")" or at the end of the text.
      while (builder.getTokenType() != JSTokenTypes.RPAR && !builder.eof()) {
        if (!first) {
          // A missing comma ends the list, and the ")" check below may then report a second error.
          if (!checkMatches(builder, JSTokenTypes.COMMA, "javascript.parser.message.expected.comma.or.rparen")) {
            result = false;
            break;
          }
          // "(a, b,)" ends here only with the trailing comma feature. Without it, parseParameter
          // reports the missing name at ")".
          if (builder.getTokenType() == JSTokenTypes.RPAR && hasFeature(JSLanguageFeature.TRAILING_FUNCTION_COMMA)) break;
        }
        first = false;
        if (!parseParameter()) {
          result = false;
          break;
        }
      }
      // "&=" keeps a failure from inside the loop even when ")" is found.
      result &= checkMatches(builder, JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen");
    }
    else {
      // checkMatches has already reported the missing "("; the list node is still closed, empty.
      result = false;
    }
    list.done(getParameterListElementType());
    return result;
  }

  private boolean hasFeature(JSLanguageFeature feature) {
    return myJavaScriptParser.hasFeature(feature);
  }

  /** One parameter: modifiers where the dialect has them, "...", a name or pattern, "?", a type, a default. */
  public boolean parseParameter() {
    PsiBuilder.Marker parameter = builder.mark();
    parseParameterModifiers();
    // A rest parameter "...x" takes its name or pattern after the dots.
    if (builder.getTokenType() == JSTokenTypes.DOT_DOT_DOT) builder.advanceLexer();
    IElementType type = builder.getTokenType();
    IElementType elementType = getParameterElementType();
    if (willParseDestructuringAssignment(type)) {
      myJavaScriptParser.getStatementParser().parseDestructuringPattern(JSStubElementTypes.VARIABLE);
      // A pattern gets its own element type instead of the dialect's parameter type.
      elementType = JSStubElementTypes.DESTRUCTURING_PARAMETER;
    }
    else if (isIdentifierToken(type) || type == JSTokenTypes.THIS_KEYWORD && myJavaScriptParser.getDialect().isTypeScript) {
      builder.advanceLexer();
    }
    else {
      builder.error(JSBundle.message("javascript.parser.message.expected.formal.parameter.name"));
      // Dropping the marker leaves any modifiers or "..." already read in the enclosing list.
      // False stops the list loop.
      parameter.drop();
      return false;
    }
    // "?" of an optional parameter comes before its type, as in "x?: T".
    if (builder.getTokenType() == JSTokenTypes.QUEST) builder.advanceLexer();
    myJavaScriptParser.getTypeParser().tryParseType();
    if (builder.getTokenType() == JSTokenTypes.EQ) {
      builder.advanceLexer();
      // The default is an assignment expression, so a comma ends it and begins the next parameter.
      myJavaScriptParser.getExpressionParser().parseAssignmentExpressionChecked();
    }
    parameter.done(elementType);
    return true;
  }

  /** The modifiers of a parameter (TypeScript's constructor parameter properties, decorators). */
  protected void parseParameterModifiers() {
  }

  @NotNull
  public IElementType getFunctionDeclarationElementType() {
    return JSStubElementTypes.FUNCTION_DECLARATION;
  }

  @NotNull
  public IElementType getFunctionExpressionElementType() {
    return JSStubElementTypes.FUNCTION_EXPRESSION;
  }

  /** The type of a method or accessor of an object literal. */
  @NotNull
  public IElementType getFunctionPropertyElementType() {
    return JSStubElementTypes.FUNCTION_PROPERTY;
  }

  @NotNull
  protected IElementType getParameterElementType() {
    return JSStubElementTypes.PARAMETER;
  }

  @NotNull
  protected IElementType getParameterListElementType() {
    return JSElementTypes.PARAMETER_LIST;
  }
}
