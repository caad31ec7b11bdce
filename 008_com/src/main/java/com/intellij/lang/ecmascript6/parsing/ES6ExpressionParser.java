package com.intellij.lang.ecmascript6.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.parsing.ExpressionParser;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * The expressions of ECMAScript 6: arrow functions (also async), class expressions, decorators.
 */
public class ES6ExpressionParser<P extends ES6Parser<?, ?, ?, ?>> extends ExpressionParser<P> {
  public ES6ExpressionParser(@NotNull P parser) {
    super(parser);
  }

  @Override
  protected boolean parseDialectSpecificAssignmentExpression(boolean allowIn) {
    // Checked before any other assignment expression, so "x => x" and "(a) => a" are not read as a
    // plain name or a parenthesized expression.
    if (myJavaScriptParser.getFunctionParser().isArrowFunctionStart()) {
      myJavaScriptParser.getFunctionParser().parseArrowFunction(allowIn);
      return true;
    }
    return false;
  }

  @Override
  public boolean parsePrimaryExpression() {
    IElementType type = builder.getTokenType();
    // A class expression may start with decorators, so "@" also begins one; the modifiers are read
    // into the same marker as the class.
    if (type == JSTokenTypes.CLASS_KEYWORD || type == JSTokenTypes.AT) {
      PsiBuilder.Marker classMarker = builder.mark();
      myJavaScriptParser.parseModifiers(null, false, b -> true);
      // Decorators with no class after them: an error is reported and the marker is dropped so no
      // class node is built, but the tokens already read stay consumed.
      if (builder.getTokenType() != JSTokenTypes.CLASS_KEYWORD) {
        builder.error(JSBundle.message("javascript.parser.message.expected.class"));
        classMarker.drop();
        return true;
      }
      myJavaScriptParser.getStatementParser().parseClassNoMarker(classMarker, true);
      return true;
    }
    // "async function" starts a function expression; "async" followed by anything else falls
    // through to the default parsing.
    if (type == JSTokenTypes.ASYNC_KEYWORD && builder.lookAhead(1) == JSTokenTypes.FUNCTION_KEYWORD) {
      return myJavaScriptParser.getFunctionParser().parseFunctionExpression();
    }
    return super.parsePrimaryExpression();
  }

  /** "@name", "@a.b(args)": a decorator of a class, member or parameter. */
  public void parseDecorator() {
    PsiBuilder.Marker decorator = builder.mark();
    // Skips the "@". A missing expression is reported, but the decorator node is still closed.
    builder.advanceLexer();
    if (!parseMemberExpression(true)) {
      builder.error(JSBundle.message("javascript.parser.message.expected.expression"));
    }
    decorator.done(JSElementTypes.ES6_DECORATOR);
  }
}
