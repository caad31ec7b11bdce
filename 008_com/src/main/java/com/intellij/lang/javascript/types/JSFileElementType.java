package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.JavascriptParserDefinition;
import com.intellij.lang.javascript.dialects.JSLanguageLevel;
import com.intellij.lang.javascript.parsing.JavaScriptParser;
import com.intellij.lang.javascript.parsing.JavaScriptParserBase;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.impl.JSExpressionCodeFragmentImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.stubs.PsiFileStub;
import com.intellij.psi.tree.IStubFileElementType;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The type of a JavaScript file's root, one per language. A file of plain JavaScript is parsed in the
 * dialect its language level gives (DialectDetector); the dialect is kept on the root, so that the
 * blocks parsed later are parsed in it too.
 */
public class JSFileElementType extends IStubFileElementType<PsiFileStub<JSFile>> {
  private static final Map<Language, JSFileElementType> ourTypes = new ConcurrentHashMap<>();
  private static final Key<DialectOptionHolder> PARSED_DIALECT = Key.create("js.parsed.dialect");

  private JSFileElementType(@NotNull Language language) {
    super("FILE", language);
  }

  @NotNull
  public static JSFileElementType getFileElementType(@NotNull Language language) {
    return ourTypes.computeIfAbsent(language, JSFileElementType::new);
  }

  /** The file types of JavaScript and of each of its registered dialects, by language. */
  @NotNull
  public static Map<Language, JSFileElementType> getAll() {
    // loading the support loader registers its dialects
    getFileElementType(JavaScriptSupportLoader.JAVASCRIPT.getLanguage());
    for (Language language : Language.getRegisteredLanguages()) {
      if (language instanceof JSLanguageDialect) getFileElementType(language);
    }
    return Collections.unmodifiableMap(ourTypes);
  }

  @NotNull
  @Override
  public String getExternalId() {
    return "JS.FILE:" + getLanguage().getID();
  }

  @Override
  public ASTNode parseContents(PsiFile file, CharSequence text) {
    return parse(dialectOf(file), text, file instanceof JSExpressionCodeFragmentImpl ? ((JSExpressionCodeFragmentImpl)file).getForceContext() : null);
  }

  @Override
  public ASTNode parseContents(Project project, CharSequence text) {
    return parse(dialectOf(getLanguage()), text, null);
  }

  /** Parses the text as a file, or as the code the context forces (an expression fragment's). */
  private ASTNode parse(DialectOptionHolder dialect, CharSequence text, @Nullable JavaScriptParserBase.ForceContext forceContext) {
    JavascriptParserDefinition definition = new JavascriptParserDefinition();
    PsiBuilder builder = PsiBuilderFactory.getInstance().createBuilder(definition, definition.createLexer(dialect), text);
    JavaScriptParser<?, ?, ?, ?> parser = JavascriptParserDefinition.createJSParser(dialect, builder);
    if (forceContext != null) parser.parseJS(this, forceContext);
    else parser.parseJS(this);
    ASTNode root = builder.getTreeBuilt();
    root.putUserData(PARSED_DIALECT, dialect);
    return root;
  }

  /** The dialect a file is parsed in: its language's, or (plain JavaScript) the one its language level gives. */
  @NotNull
  public static DialectOptionHolder dialectOf(@NotNull PsiFile file) {
    Language language = file.getLanguage();
    if (language instanceof JSLanguageDialect) return ((JSLanguageDialect)language).getOptionHolder();
    VirtualFile virtualFile = file.getViewProvider().getVirtualFile();
    JSLanguageDialect dialect = virtualFile == null || file.getManager() == null ? null
                                                                                 : DialectDetector.getLanguageDialect(virtualFile, file.getProject());
    return dialect != null ? dialect.getOptionHolder() : dialectOf(language);
  }

  @NotNull
  private static DialectOptionHolder dialectOf(@NotNull Language language) {
    return language instanceof JSLanguageDialect ? ((JSLanguageDialect)language).getOptionHolder()
                                                 : JSLanguageLevel.DEFAULT.getDialect().getOptionHolder();
  }

  /** The dialect the tree holding the node was parsed in (that of the nearest root that says). */
  @NotNull
  public static DialectOptionHolder getParsedDialect(@Nullable ASTNode node) {
    for (ASTNode n = node; n != null; n = n.getTreeParent()) {
      DialectOptionHolder dialect = n.getUserData(PARSED_DIALECT);
      if (dialect != null) return dialect;
    }
    return DialectOptionHolder.ECMA_6;
  }

  /** Marks a root parsed in the dialect (for the blocks parsed later under it). */
  public static void setParsedDialect(@NotNull ASTNode root, @NotNull DialectOptionHolder dialect) {
    root.putUserData(PARSED_DIALECT, dialect);
  }
}
