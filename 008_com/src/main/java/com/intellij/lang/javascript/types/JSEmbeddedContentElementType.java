package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JavascriptParserDefinition;
import com.intellij.lang.javascript.psi.impl.JSEmbeddedContentImpl;
import com.intellij.psi.tree.ILazyParseableElementType;

import org.jetbrains.annotations.NotNull;

/**
 * The type of JavaScript embedded in another language's file (a script tag's content): the host
 * keeps its text, and it is parsed, as a whole script of the type's language, when first asked for.
 */
public class JSEmbeddedContentElementType extends ILazyParseableElementType {
  public JSEmbeddedContentElementType(@NotNull String debugName, @NotNull Language language) {
    super(debugName, language);
  }

  @Override
  public ASTNode createNode(CharSequence text) {
    return new JSEmbeddedContentImpl(this, text);
  }

  @Override
  public ASTNode parseContents(ASTNode chameleon) {
    Language language = getLanguage();
    // A dialect type always parses in its own dialect. A plain JavaScript type falls back to the
    // dialect marked above the chameleon, or to ECMAScript 6 when none is marked.
    DialectOptionHolder dialect = language instanceof JSLanguageDialect ? ((JSLanguageDialect)language).getOptionHolder()
                                                                        : JSFileElementType.getParsedDialect(chameleon);
    // The mark is set before parsing so that lazy blocks inside this script find the same dialect,
    // not the host's or the fallback.
    JSFileElementType.setParsedDialect(chameleon, dialect);
    JavascriptParserDefinition definition = new JavascriptParserDefinition();
    PsiBuilder builder = PsiBuilderFactory.getInstance().createBuilder(definition, definition.createLexer(dialect), chameleon.getChars());
    JavascriptParserDefinition.createJSParser(dialect, builder).parseJS(this);
    return builder.getTreeBuilt().getFirstChildNode();
  }
}
