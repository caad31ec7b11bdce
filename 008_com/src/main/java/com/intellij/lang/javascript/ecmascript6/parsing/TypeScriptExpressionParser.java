package com.intellij.lang.javascript.ecmascript6.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.ecmascript6.parsing.ES6ExpressionParser;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.typescript.TypeScriptElementTypes;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * The expressions of TypeScript: "x as T", the non-null "x!", the cast "<T>x" (not in TSX, where "<"
 * starts an element), type arguments of calls and "new".
 */
public class TypeScriptExpressionParser extends ES6ExpressionParser<TypeScriptParser> {
  public TypeScriptExpressionParser(@NotNull TypeScriptParser parser) {
    super(parser);
  }

  @Override
  protected boolean parseDialectSpecificUnaryExpression() {
    // In TSX "<" opens an element, so false leaves it to the ES6 parser.
    if (builder.getTokenType() != JSTokenTypes.LT || myJavaScriptParser.getDialect().isTSX) return false;
    PsiBuilder.Marker cast = builder.mark();
    builder.advanceLexer();
    myJavaScriptParser.getTypeParser().parseType();
    // A missing ">" or operand is reported, yet the cast node is still closed and true returned,
    // so partial input keeps its node.
    checkMatches(builder, JSTokenTypes.GT, "javascript.parser.message.expected.gt");
    if (!parseUnaryExpression()) builder.error(JSBundle.message("javascript.parser.message.expected.expression"));
    cast.done(TypeScriptElementTypes.CAST_EXPRESSION);
    return true;
  }

  @Override
  protected boolean parseTypeOperatorExpression(@NotNull PsiBuilder.Marker expr, @NotNull IElementType operator) {
    // A line break before "as" leaves it unconsumed, so no assertion is formed.
    if (operator != JSTokenTypes.AS_KEYWORD || hasSemanticLinefeedBefore(builder)) return false;
    builder.advanceLexer();
    // "as const" takes the keyword itself instead of a type.
    if (builder.getTokenType() == JSTokenTypes.CONST_KEYWORD) {
      builder.advanceLexer();
    }
    else {
      myJavaScriptParser.getTypeParser().parseType();
    }
    expr.done(JSElementTypes.TYPE_AS_EXPRESSION);
    return true;
  }

  @Override
  protected boolean parseDialectSpecificMemberExpressionPart(Ref<PsiBuilder.Marker> left) {
    IElementType type = builder.getTokenType();
    // A "!" after a line break is not taken as the postfix non-null.
    if (type == JSTokenTypes.EXCL && !hasSemanticLinefeedBefore(builder)) {
      builder.advanceLexer();
      // Closes the operand as a non-null node, then precede reopens left around it, so "a!.b"
      // nests the non-null inside the following access.
      left.get().done(TypeScriptElementTypes.NOT_NULL_EXPRESSION);
      left.set(left.get().precede());
      return true;
    }
    if (type == JSTokenTypes.LT) {
      return myJavaScriptParser.getTypeParser().parseOptionalTypeArgumentList();
    }
    return false;
  }

  @Override
  protected void parseTypeArgumentsOfNew() {
    if (builder.getTokenType() == JSTokenTypes.LT) myJavaScriptParser.getTypeParser().tryParseTypeArgumentList(true, false);
  }
}
