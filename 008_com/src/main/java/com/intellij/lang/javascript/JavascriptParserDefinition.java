package com.intellij.lang.javascript;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.lang.ecmascript6.parsing.ES6Parser;
import com.intellij.lang.javascript.ecmascript6.parsing.TypeScriptParser;
import com.intellij.lang.javascript.flow.parsing.FlowJSParser;
import com.intellij.lang.javascript.nashorn.parsing.NashornJSParser;
import com.intellij.lang.javascript.parsing.JavaScriptParser;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.impl.JSFileImpl;
import com.intellij.lang.javascript.types.JSFileElementType;
import com.intellij.lexer.FlexAdapter;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;

/**
 * The parser definition of JavaScript and, through it being their base language, of all its
 * dialects: the lexer and parser of a dialect, the file of a language, the elements of the nodes.
 */
public class JavascriptParserDefinition implements ParserDefinition {
  private static final TokenSet WHITESPACES = TokenSet.create(JSTokenTypes.WHITE_SPACE);

  /** The parser of the dialect on the builder. */
  @NotNull
  public static JavaScriptParser<?, ?, ?, ?> createJSParser(@NotNull DialectOptionHolder dialect, @NotNull PsiBuilder builder) {
    // The first matching flag wins, so the specific TypeScript, Flow and Nashorn parsers are
    // checked before the shared ECMAScript 6/4 parser.
    if (dialect.isTypeScript) return new TypeScriptParser(dialect, builder);
    if (dialect.isFlow) return new FlowJSParser(dialect, builder);
    if (dialect.isNashorn) return new NashornJSParser(dialect, builder);
    if (dialect.isECMA6 || dialect.isECMA4) return new ES6Parser<>(dialect, builder);
    // Every other dialect, such as JavaScript 1.x or GWT, gets the base parser.
    return new JavaScriptParser<>(dialect, builder);
  }

  /** The lexer of the dialect. */
  @NotNull
  public Lexer createLexer(@NotNull DialectOptionHolder dialect) {
    // FlexAdapter turns the generated flex lexer into a platform Lexer.
    return new FlexAdapter(dialect.createLexer(false));
  }

  @Override
  public Lexer createLexer(Project project) {
    // The project is not consulted; the lexer follows whatever dialect getParsedDialect returns
    // for no file.
    return createLexer(JSFileElementType.getParsedDialect(null));
  }

  @Override
  public PsiParser createParser(Project project) {
    return (root, builder) -> {
      // A dialect root carries its own options; a plain JavaScript root falls back to the same
      // dialect as createLexer, so lexer and parser agree.
      DialectOptionHolder dialect = root.getLanguage() instanceof JSLanguageDialect ? ((JSLanguageDialect)root.getLanguage()).getOptionHolder()
                                                                                     : JSFileElementType.getParsedDialect(null);
      createJSParser(dialect, builder).parseJS(root);
      // The tree is complete only after parseJS has consumed the builder.
      return builder.getTreeBuilt();
    };
  }

  @Override
  public IFileElementType getFileNodeType() {
    return JSFileElementType.getFileElementType(JavascriptLanguage.INSTANCE);
  }

  @Override
  public TokenSet getWhitespaceTokens() {
    return WHITESPACES;
  }

  @Override
  public TokenSet getCommentTokens() {
    return JSTokenTypes.COMMENTS;
  }

  @Override
  public TokenSet getStringLiteralElements() {
    return JSTokenTypes.STRING_LITERALS;
  }

  @Override
  public PsiElement createElement(ASTNode node) {
    IElementType type = node.getElementType();
    // Stub element types build their own PSI; every other node gets a generic wrapper.
    if (type instanceof JSStubElementType) return ((JSStubElementType<?, ?>)type).construct(node);
    return new ASTWrapperPsiElement(node);
  }

  @Override
  public PsiFile createFile(FileViewProvider viewProvider) {
    // The view provider's base language is passed, so a dialect file keeps its dialect instead of
    // becoming plain JavaScript.
    return new JSFileImpl(viewProvider, viewProvider.getBaseLanguage());
  }
}
