/*
 * Extends the ES6 expression parser with Nashorn syntax. An object literal that directly follows a
 * call's argument list, or a member expression, is parsed inside an ARGUMENT_LIST node. Heredoc
 * strings are parsed as primary expressions, and backquoted template strings are accepted as
 * object-literal property names. Each override checks the current token and otherwise hands over
 * to the ES6 implementation.
 */
package com.intellij.lang.javascript.nashorn.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.WhitespacesBinders;
import com.intellij.lang.ecmascript6.parsing.ES6ExpressionParser;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.nashorn.NashornJSElementTypes;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.tree.IElementType;

public class NashornJSExpressionParser extends ES6ExpressionParser<NashornJSParser> {

  protected NashornJSExpressionParser(NashornJSParser jsParser) {
    super(jsParser);
  }

  @Override
  public void parseArgumentList() {
    // Precondition: the builder must stand on the opening parenthesis; otherwise the assertion is
    // logged.
    LOG.assertTrue(builder.getTokenType() == JSTokenTypes.LPAR);
    PsiBuilder.Marker arglist = builder.mark();
    parseArgumentListNoMarker();
    // A brace right after the closing parenthesis is taken as one more object-literal argument
    // inside the same ARGUMENT_LIST node, so f(a) {x: 1} yields a single argument list with both
    // parts.
    if (builder.getTokenType() == JSTokenTypes.LBRACE) {
      parseObjectLiteralExpression(false);
    }
    arglist.done(NashornJSElementTypes.ARGUMENT_LIST);
  }

  @Override
  protected boolean parseDialectSpecificMemberExpressionPart(Ref<PsiBuilder.Marker> left) {
    // A brace right after a member expression becomes an object literal wrapped in its own
    // ARGUMENT_LIST node; the marker held in left is not touched.
    if (builder.getTokenType() == JSTokenTypes.LBRACE) {
      PsiBuilder.Marker arglist = builder.mark();
      parseObjectLiteralExpression(false);
      arglist.done(NashornJSElementTypes.ARGUMENT_LIST);
    }
    // False is returned whether or not a brace was consumed.
    return false;
  }

  @Override
  public boolean parsePrimaryExpression() {
    IElementType firstToken = builder.getTokenType();

    // A heredoc is an opening bound, an optional body and a closing bound. With no body, the
    // closing bound must follow the opening one directly.
    if (firstToken == JSTokenTypes.HEREDOC_BOUND) {
      final PsiBuilder.Marker marker = builder.mark();
      builder.advanceLexer();
      if (builder.getTokenType() == JSTokenTypes.HEREDOC_BODY) {
        builder.advanceLexer();
      }
      checkMatches(builder, JSTokenTypes.HEREDOC_BOUND, "javascript.parser.message.expected.heredoc.closing.identifier");
      marker.done(NashornJSElementTypes.HEREDOC);

      // True is returned even when the closing bound was missing, because a HEREDOC node was still
      // completed.
      return true;
    } else {
      return super.parsePrimaryExpression();
    }
  }

  @Override
  public boolean isPropertyNameStart(IElementType token) {
    // Lets a backquote start a property name, which parsePropertyNoMarker then handles as a
    // template.
    return super.isPropertyNameStart(token) || token == JSTokenTypes.BACKQUOTE;
  }

  @Override
  protected boolean parsePropertyNoMarker(PsiBuilder.Marker m) {
    // For a template-string name, the template is parsed first, then the initializer, and then the
    // marker is closed as PROPERTY. The edge binders set after done make a doc comment on the left
    // belong to the property.
    if (builder.getTokenType() == JSTokenTypes.BACKQUOTE) {
      parseStringTemplate();
      parsePropertyInitializer();
      m.done(JSStubElementTypes.PROPERTY);
      m.setCustomEdgeTokenBinders(INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.DEFAULT_RIGHT_BINDER);
      return true;
    } else {
      return super.parsePropertyNoMarker(m);
    }
  }

}
