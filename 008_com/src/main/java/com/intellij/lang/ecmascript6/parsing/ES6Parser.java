package com.intellij.lang.ecmascript6.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.ecmascript6.JSXXmlTokensParser;
import com.intellij.lang.javascript.parsing.JSPsiTypeParser;
import com.intellij.lang.javascript.parsing.JSXmlTokensParser;
import com.intellij.lang.javascript.parsing.JavaScriptParser;
import com.intellij.lang.javascript.parsing.JavaScriptParserBase;
import com.intellij.lang.javascript.parsing.modifiers.JSModifiersStructure;
import com.intellij.psi.tree.IElementType;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The parser of ECMAScript 6 and later (and of JSX): classes, modules (import, export), arrow
 * functions, destructuring, decorators, template strings; the dialects built on it (TypeScript, Flow,
 * Nashorn) replace its parts.
 */
public class ES6Parser<E extends ES6ExpressionParser<?>, S extends ES6StatementParser<?>, F extends ES6FunctionParser<?>, T extends JSPsiTypeParser<?>>
  extends JavaScriptParser<E, S, F, T> {

  @SuppressWarnings("unchecked")
  public ES6Parser(@NotNull DialectOptionHolder dialect, @NotNull PsiBuilder builder) {
    super(dialect, builder);
    myExpressionParser = (E)new ES6ExpressionParser<>(this);
    myStatementParser = (S)new ES6StatementParser<>(this);
    myFunctionParser = (F)new ES6FunctionParser<>(this);
  }

  @Override
  public F getFunctionParser() {
    return super.getFunctionParser();
  }

  @NotNull
  @Override
  public JSXmlTokensParser createXmlTokensParser() {
    return myDialect.isJSX ? new JSXXmlTokensParser(builder) : super.createXmlTokensParser();
  }

  /**
   * An attribute list: decorators and the modifier tokens the structure takes, each taken only when
   * the predicate holds on the token after it (so "static() {}" keeps "static" as the name). The list
   * node is made when something was read, or always when forceAttributeList. True when something was read.
   */
  public boolean parseModifiers(@Nullable JSModifiersStructure structure, boolean forceAttributeList,
                                @NotNull Predicate<PsiBuilder> isModifierFollower) {
    PsiBuilder.Marker list = builder.mark();
    boolean any = false;
    JSModifiersStructure.State state = structure == null ? null : structure.createState();
    while (true) {
      IElementType type = builder.getTokenType();
      if (type == JSTokenTypes.AT && hasFeature(JSLanguageFeature.ANNOTATIONS)) {
        getExpressionParser().parseDecorator();
        any = true;
        continue;
      }
      if (type == null || state == null || !state.accept(type)) break;
      PsiBuilder.Marker probe = builder.mark();
      builder.advanceLexer();
      if (!isModifierFollower.test(builder)) {
        probe.rollbackTo();
        break;
      }
      probe.drop();
      any = true;
    }
    if (any || forceAttributeList) {
      list.done(JSStubElementTypes.ATTRIBUTE_LIST);
    }
    else {
      list.drop();
    }
    return any;
  }

  /** The members of a class are the dialect's. */
  @Override
  protected boolean parseForced(@NotNull JavaScriptParserBase.ForceContext context) {
    return context == JavaScriptParserBase.ForceContext.TypeMembers ? getStatementParser().parseClassMember() : super.parseForced(context);
  }
}
