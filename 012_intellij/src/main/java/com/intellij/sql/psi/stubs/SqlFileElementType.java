/*
 * Parses SQL files and SQL fragments and decides which files get a stub tree. Parsing runs from
 * doParseContents through parseLight into prepareParsing. prepareParsing picks the parser language
 * for the element and finds a host element, which is the injection host or else the parent. It
 * builds a lexer from the host's language and reads the procedural sub-dialect flag from host or
 * element. It writes that flag back onto the element before the parser is created, so isInPl can
 * later find it on the nearest lazy-parseable element or SQL file. Subclasses can change the lexer
 * or parser through the two protected factory methods.
 */
package com.intellij.sql.psi.stubs;

import com.intellij.database.dataSource.srcStorage.DbSrcUtils;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.LightPsiParser;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.LazyParseablePsiElement;
import com.intellij.psi.impl.source.tree.injected.InjectedLanguageUtil;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.tree.IStubFileElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.dialects.SqlDialectMappings;
import com.intellij.sql.psi.SqlFile;
import com.intellij.sql.psi.impl.lexer.SqlPreprocessingLexer;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlFileElementType extends IStubFileElementType<SqlFileStub> {
  /**
   * Gives the lexer's host language when the element has no host element, read through
   * psi.getUserData in createLexer.
   */
  public static final Key<Language> HOST_LANGUAGE = Key.create("FORCED_HOST_LANGUAGE");
  /**
   * Holds true or is absent, never false, so a missing value and false mean the same thing.
   */
  private static final Key<Boolean> PL_SUB_DIALECT = Key.create("PL_SUB_DIALECT");

  /**
   * Changing this number makes the platform throw away stubs already built with the old layout.
   */
  public static final int VERSION = 21;

  public SqlFileElementType(@NonNls String debugName, Language language) {
    super(debugName, language);
  }

  @Override
  public int getStubVersion() {
    return VERSION;
  }

  /**
   * File stubs add no index keys; only the stubs of the elements inside them are indexed.
   */
  @Override
  public void indexStub(@NotNull SqlFileStub stub, @NotNull IndexSink sink) {
  }

  @Override
  public boolean shouldBuildStubFor(VirtualFile file) {
    // Only database source files, or files given a dialect through user data, get a stub tree;
    // other SQL files are parsed without stubs.
    return DbSrcUtils.isDbSrcFile(file) || file.getUserData(SqlDialectMappings.SQL_DIALECT_KEY) != null;
  }

  @Override
  public PsiBuilder parseLight(ASTNode chameleon) {
    // The cast means the parser from prepareParsing has to implement LightPsiParser.
    final Pair<PsiBuilder, PsiParser> p = prepareParsing(chameleon);
    ((LightPsiParser)p.second).parseLight(this, p.first);
    return p.first;
  }

  @NotNull
  public Pair<PsiBuilder, PsiParser> prepareParsing(ASTNode chameleon) {
    final PsiElement psi = chameleon.getPsi();
    final Language language = getLanguageForParser(psi);
    final ParserDefinition parserDefinition = LanguageParserDefinitions.INSTANCE.forLanguage(language);
    final PsiElement host = getHostElement(psi);
    final Lexer lexer = createLexer(parserDefinition, psi, host);
    final boolean isPl = isPlSubDialect(psi, host);

    // This runs before the builder and parser are created, so the flag is already on the element
    // while it is parsed and nested code can read it through isInPl.
    setPlSubDialect(psi, isPl);
    final PsiBuilder builder = PsiBuilderFactory.getInstance().createBuilder(psi.getProject(), chameleon, lexer, language, chameleon.getChars());
    final PsiParser parser = createParser(parserDefinition, psi, host, isPl);

    return Pair.create(builder, parser);
  }

  public static void setPlSubDialect(PsiElement psi, boolean isPl) {
    // Passing null clears the key, so a false flag takes no space.
    PL_SUB_DIALECT.set(psi, isPl ? true : null);
  }

  public static boolean isInPl(PsiElement psi) {
    // Checks psi itself first, then its parents, and stops at the nearest lazy-parseable element
    // or SqlFile.
    PsiElement root = PsiTreeUtil.getNonStrictParentOfType(psi, LazyParseablePsiElement.class, SqlFile.class);
    return Boolean.TRUE.equals(PL_SUB_DIALECT.get(root));
  }

  private static boolean isPlSubDialect(PsiElement psi, PsiElement host) {
    // A plain element with a host reads the host's flag, while a lazy-parseable element reads its
    // own, since prepareParsing stored it there. So a child fragment inherits the flag from its
    // host, and a chameleon keeps the value set on it.
    return Boolean.TRUE.equals(PL_SUB_DIALECT.get(!(psi instanceof LazyParseablePsiElement) && host != null ? host : psi));
  }

  protected PsiParser createParser(@NotNull ParserDefinition parserDefinition,
                                   @NotNull PsiElement psi,
                                   @Nullable PsiElement host,
                                   boolean isPl) {
    return parserDefinition.createParser(psi.getProject());
  }

  @NotNull
  protected Lexer createLexer(@NotNull ParserDefinition parserDefinition,
                              @NotNull PsiElement psi,
                              @Nullable PsiElement host) {
    Project project = psi.getProject();
    // Without a host the language comes from the HOST_LANGUAGE user data; otherwise the
    // preprocessing lexer reads it from the host.
    Language hostLanguage = host == null ? psi.getUserData(HOST_LANGUAGE) : SqlPreprocessingLexer.getHostLanguage(host);
    return SqlPreprocessingLexer.withPreprocessingIfNeeded(project, parserDefinition, hostLanguage);
  }

  @Nullable
  private static PsiElement getHostElement(PsiElement psi) {
    PsiElement host = InjectedLanguageUtil.findInjectionHost(psi);
    // A file without an injection host has no host, but any other element falls back to its
    // parent.
    if (host == null && !(psi instanceof PsiFile)) {
      host = psi.getParent();
    }
    return host;
  }

  @Override
  protected ASTNode doParseContents(@NotNull ASTNode chameleon, @NotNull PsiElement psi) {
    // The built tree has a root node of its own, so the contents begin at its first child.
    return parseLight(chameleon).getTreeBuilt().getFirstChildNode();
  }
}
