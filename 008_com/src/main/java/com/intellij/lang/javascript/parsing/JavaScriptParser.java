package com.intellij.lang.javascript.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * The parser of a JavaScript dialect: its parts for expressions, statements, functions and types
 * work on one builder. This class with its base parts reads plain JavaScript (ECMAScript 5 and the
 * JavaScript 1.x versions with E4X); the dialects' parsers replace the parts.
 */
public class JavaScriptParser<E extends ExpressionParser<?>, S extends StatementParser<?>, F extends FunctionParser<?>, T extends JSPsiTypeParser<?>> {
  protected final PsiBuilder builder;
  protected final DialectOptionHolder myDialect;
  protected E myExpressionParser;
  protected S myStatementParser;
  protected F myFunctionParser;
  protected T myTypeParser;

  @SuppressWarnings("unchecked")
  public JavaScriptParser(@NotNull DialectOptionHolder dialect, @NotNull PsiBuilder builder) {
    this.builder = builder;
    myDialect = dialect;
    myExpressionParser = (E)new ExpressionParser<>(this);
    myStatementParser = (S)new StatementParser<>(this);
    myFunctionParser = (F)new FunctionParser<>(this);
    myTypeParser = (T)new JSPsiTypeParser<>(this);
  }

  @NotNull
  public DialectOptionHolder getDialect() {
    return myDialect;
  }

  public boolean hasFeature(@NotNull JSLanguageFeature feature) {
    return myDialect.hasFeature(feature);
  }

  public PsiBuilder getBuilder() {
    return builder;
  }

  public E getExpressionParser() {
    return myExpressionParser;
  }

  public S getStatementParser() {
    return myStatementParser;
  }

  public F getFunctionParser() {
    return myFunctionParser;
  }

  public T getTypeParser() {
    return myTypeParser;
  }

  /** The parser of element literals (E4X, JSX) of this dialect. */
  @NotNull
  public JSXmlTokensParser createXmlTokensParser() {
    return new JSXmlTokensParser(builder);
  }

  /** Parses the whole text as a file (or code block) whose root node has the given type. */
  public void parseJS(@NotNull IElementType root) {
    PsiBuilder.Marker rootMarker = builder.mark();
    while (!builder.eof()) {
      getStatementParser().parseSourceElement();
    }
    rootMarker.done(root);
  }

  /**
   * Parses the whole text as the code the context forces (expressions, types, parameters after commas, members after semicolons)
   * under a root of the given type; a token that starts none is an error.
   */
  public void parseJS(@NotNull IElementType root, @NotNull JavaScriptParserBase.ForceContext context) {
    PsiBuilder.Marker rootMarker = builder.mark();
    while (!builder.eof()) {
      if (builder.getTokenType() == JSTokenTypes.COMMA || builder.getTokenType() == JSTokenTypes.SEMICOLON) {
        builder.advanceLexer();
        continue;
      }
      int start = builder.getCurrentOffset();
      if (!parseForced(context) && builder.getCurrentOffset() == start) {
        PsiBuilder.Marker error = builder.mark();
        builder.advanceLexer();
        error.error(JSBundle.message(context == JavaScriptParserBase.ForceContext.Expression ? "javascript.parser.message.expected.expression"
                                     : context == JavaScriptParserBase.ForceContext.Type ? "javascript.parser.message.expected.type.name"
                                     : context == JavaScriptParserBase.ForceContext.Parameter ? "javascript.parser.message.expected.formal.parameter.name"
                                     : "javascript.parser.message.expected.class.member"));
      }
    }
    rootMarker.done(root);
  }

  /** One piece of the code the context forces at the current token: true when one was read (no class members in this dialect). */
  protected boolean parseForced(@NotNull JavaScriptParserBase.ForceContext context) {
    return context == JavaScriptParserBase.ForceContext.Expression ? getExpressionParser().parseExpressionOptional()
           : context == JavaScriptParserBase.ForceContext.Type ? getTypeParser().parseType()
           : context == JavaScriptParserBase.ForceContext.Parameter && getFunctionParser().parseParameter();
  }

  /** Whether the token may be a name here: an identifier or a keyword of the dialect that can be one. */
  public boolean isIdentifierToken(IElementType tokenType) {
    return tokenType == JSTokenTypes.IDENTIFIER || JSKeywordSets.IDENTIFIER_NAMES.contains(tokenType);
  }

  /** Whether the token may name a property or member: any name or keyword. */
  public boolean isIdentifierName(IElementType tokenType) {
    return isIdentifierToken(tokenType) || JSKeywordSets.isKeyword(tokenType);
  }
}
