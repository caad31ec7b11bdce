package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.JavascriptParserDefinition;
import com.intellij.lang.javascript.parsing.JavaScriptParser;
import com.intellij.psi.tree.ILazyParseableElementType;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * The type of a block "{ ... }": the parser keeps its text, and it is parsed (with the dialect its
 * file was parsed in) when its content is first asked for.
 */
public class JSCompositeBlockStatementElementType extends ILazyParseableElementType {
  private final Function<CharSequence, ASTNode> myFactory;

  public JSCompositeBlockStatementElementType(@NotNull String debugName, @NotNull Function<CharSequence, ASTNode> factory) {
    super(debugName, JavascriptLanguage.INSTANCE);
    myFactory = factory;
  }

  @Override
  public ASTNode createNode(CharSequence text) {
    return myFactory.apply(text);
  }

  @Override
  public ASTNode parseContents(ASTNode chameleon) {
    // The dialect is read from the nearest root marked above this block. Without it, a block in a
    // dialect file would be reparsed with the ECMAScript 6 fallback.
    DialectOptionHolder dialect = JSFileElementType.getParsedDialect(chameleon);
    JavascriptParserDefinition definition = new JavascriptParserDefinition();
    // The lexer and the parser are built for the same dialect, so the parser gets the token types
    // it expects.
    PsiBuilder builder = PsiBuilderFactory.getInstance().createBuilder(definition, definition.createLexer(dialect), chameleon.getChars());
    JavaScriptParser<?, ?, ?, ?> parser = JavascriptParserDefinition.createJSParser(dialect, builder);
    // The root marker wraps the block's content in a node of this type, and its first child is
    // returned as the chameleon's parsed content.
    PsiBuilder.Marker root = builder.mark();
    parser.getStatementParser().parseBlockContent();
    root.done(this);
    return builder.getTreeBuilt().getFirstChildNode();
  }
}
