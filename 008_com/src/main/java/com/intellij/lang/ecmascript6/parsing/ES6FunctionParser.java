package com.intellij.lang.ecmascript6.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.parsing.FunctionParser;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * The functions of ECMAScript 6: arrow functions "x => ...", "(a, b) => ...", "async (x) => ...".
 */
public class ES6FunctionParser<P extends ES6Parser<?, ?, ?, ?>> extends FunctionParser<P> {
  /** How far the look-ahead for an arrow goes. */
  private static final int MAX_LOOKAHEAD = 400;

  public ES6FunctionParser(@NotNull P parser) {
    super(parser);
  }

  /** Whether an arrow function starts at the current token. */
  public boolean isArrowFunctionStart() {
    if (!myJavaScriptParser.hasFeature(JSLanguageFeature.ARROW_FUNCTIONS)) return false;
    IElementType type = builder.getTokenType();
    int offset = 0;
    // After "async" the check moves one token on, but only when "(", "<" or a name follows, so
    // "async x => x" and "async (x) => x" are checked from x or "(".
    if (type == JSTokenTypes.ASYNC_KEYWORD && (builder.lookAhead(1) == JSTokenTypes.LPAR || isIdentifierToken(builder.lookAhead(1)) ||
                                               builder.lookAhead(1) == JSTokenTypes.LT)) {
      offset = 1;
      type = builder.lookAhead(1);
    }
    // A single parameter without parentheses, as in "x =>".
    if (isIdentifierToken(type) && builder.lookAhead(offset + 1) == JSTokenTypes.EQGT) return true;
    // "<" is taken as a possible arrow start only where generics are supported.
    if (type == JSTokenTypes.LT && myJavaScriptParser.hasFeature(JSLanguageFeature.GENERICS)) return isGenericArrow(offset);
    return type == JSTokenTypes.LPAR && isArrowAfterParentheses(offset, true);
  }

  /** Whether the "(" at the current token opens an arrow function's parameters (with a return type where checkReturnType). */
  public boolean isArrowFunctionWithParentheses(boolean checkReturnType) {
    return isArrowAfterParentheses(0, checkReturnType);
  }

  /** Whether the parentheses starting offset tokens ahead close before "=>" (or a return type and "=>"). */
  private boolean isArrowAfterParentheses(int offset, boolean checkReturnType) {
    int i = skipBalanced(offset);
    // -1 means the brackets did not close within MAX_LOOKAHEAD tokens, or hit the end of the
    // tokens.
    if (i < 0) return false;
    IElementType after = builder.lookAhead(i);
    if (after == JSTokenTypes.EQGT) return true;
    // A return type is looked for only where types are supported, as in "(a): number => a".
    return checkReturnType && after == JSTokenTypes.COLON && myJavaScriptParser.hasFeature(JSLanguageFeature.TYPES) && isArrowAfterType(i + 1);
  }

  /** "<T>(x: T) => x": type parameters before the parentheses. */
  private boolean isGenericArrow(int offset) {
    int i = skipBalanced(offset);
    // After "<T>" the next token must be "("; i is its look-ahead index.
    return i >= 0 && builder.lookAhead(i) == JSTokenTypes.LPAR && isArrowAfterParentheses(i, true);
  }

  /** Whether "=>" follows a return type starting at the look-ahead index (at bracket depth 0, before a statement's end). */
  private boolean isArrowAfterType(int i) {
    int depth = 0;
    for (int n = 0; n < MAX_LOOKAHEAD; n++, i++) {
      IElementType type = builder.lookAhead(i);
      if (type == null) return false;
      if (type == JSTokenTypes.LPAR || type == JSTokenTypes.LBRACKET || type == JSTokenTypes.LBRACE || type == JSTokenTypes.LT) depth++;
      else if (type == JSTokenTypes.RPAR || type == JSTokenTypes.RBRACKET || type == JSTokenTypes.RBRACE || type == JSTokenTypes.GT) {
        // A closing bracket with no opener ends the candidate type: in "f(x ? (a) : b)" the call's
        // ")" stops the scan, so this is not an arrow.
        if (--depth < 0) return false;
      }
      else if (depth == 0 && type == JSTokenTypes.EQGT) return true;
      else if (depth == 0 && (type == JSTokenTypes.SEMICOLON || type == JSTokenTypes.EQ || type == JSTokenTypes.COMMA)) return false;
    }
    return false;
  }

  /** The look-ahead index after the brackets opening at offset (which match by kind); -1 when they do not close. */
  private int skipBalanced(int offset) {
    int depth = 0;
    for (int i = offset; i < offset + MAX_LOOKAHEAD; i++) {
      IElementType type = builder.lookAhead(i);
      if (type == null) return -1;
      // "<" and ">" count as brackets here, so "<T>" is skipped the same way as "(a)".
      if (type == JSTokenTypes.LPAR || type == JSTokenTypes.LBRACKET || type == JSTokenTypes.LBRACE || type == JSTokenTypes.LT) depth++;
      else if (type == JSTokenTypes.RPAR || type == JSTokenTypes.RBRACKET || type == JSTokenTypes.RBRACE || type == JSTokenTypes.GT) {
        // Returns the index just past the bracket that closes the first one: for "(a, b) =>"
        // starting at 0 this is 5, the "=>".
        if (--depth == 0) return i + 1;
        if (depth < 0) return -1;
      }
      else if (type == JSTokenTypes.EQGT && depth == 0) return -1;
    }
    return -1;
  }

  /** "[async] [<T>] (parameters) [: type] => body" or "x => body", the body a block or an expression. */
  public void parseArrowFunction(boolean allowIn) {
    PsiBuilder.Marker function = builder.mark();
    // "async" becomes part of the function node.
    if (builder.getTokenType() == JSTokenTypes.ASYNC_KEYWORD) builder.advanceLexer();
    myJavaScriptParser.getTypeParser().tryParseTypeParameterList();
    // The argument is true when no "(" follows, as with the bare parameter of "x => x".
    parseParameterList(builder.getTokenType() != JSTokenTypes.LPAR);
    if (builder.getTokenType() == JSTokenTypes.COLON) parseReturnType();
    // A missing "=>" is reported, and parsing goes on with the body.
    checkMatches(builder, JSTokenTypes.EQGT, "javascript.parser.message.expected.eqgt");
    if (builder.getTokenType() == JSTokenTypes.LBRACE) {
      parseFunctionBody();
    }
    else {
      // An expression body takes allowIn from the surrounding context, so an "in" operator can be
      // kept out of the body inside a for-statement's head.
      myJavaScriptParser.getExpressionParser().parseAssignmentExpression(allowIn);
    }
    // Closed as a function expression whichever body form was parsed.
    function.done(getFunctionExpressionElementType());
  }
}
