/*
 * Lazy element types for PostgreSQL code blocks, whose text is parsed only when the node is
 * expanded. doParseContents runs the subclass's parseLight and returns the first child of the
 * built tree. CodeBlock creates a BodyElement that is tagged with its language and flagged as a PL
 * sub-dialect, and parses it like a whole PostgreSQL SQL file. Parent builds its own lexer and
 * builder and picks the inner language from the token after LANGUAGE. It then runs a body parser
 * read from the node just before the chameleon, so that node must carry one.
 */
package com.intellij.sql.dialects.postgres.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.lang.PsiBuilderUtil;
import com.intellij.lang.parser.GeneratedParserUtilBase;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.fileTypes.PlainTextLanguage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LazyParseablePsiElement;
import com.intellij.psi.impl.source.tree.injected.InjectedLanguageUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.dialects.base.SqlParser;
import com.intellij.sql.dialects.postgres.PgTypes;
import com.intellij.sql.dialects.postgres.PostgresDialect;
import com.intellij.sql.dialects.postgres.PostgresParserDefinition;
import com.intellij.sql.psi.SqlInfoElementType;
import com.intellij.sql.psi.SqlLazyElementType;
import com.intellij.sql.psi.impl.lexer.SqlPreprocessingLexer;
import com.intellij.sql.psi.stubs.SqlFileElementType;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PgCodeBlockElementType extends SqlLazyElementType {
  protected PgCodeBlockElementType(@NotNull @NonNls String debugName, SqlLanguageDialect dialect) {
    super(debugName, dialect);
  }

  @Override
  protected ASTNode doParseContents(@NotNull ASTNode chameleon, @NotNull PsiElement psi) {
    // getTreeBuilt returns the builder's root, and its first child is the element built for the
    // block's own contents.
    return parseLight(chameleon).getTreeBuilt().getFirstChildNode();
  }

  public static class CodeBlock extends PgCodeBlockElementType {
    public CodeBlock(@NotNull @NonNls String debugName) {
      this(debugName, PostgresDialect.INSTANCE);
    }

    public CodeBlock(@NotNull @NonNls String debugName, @NotNull SqlLanguageDialect language) {
      super(debugName, language);
    }

    @Override
    @Nullable
    public ASTNode createNode(CharSequence text) {
      BodyElement element = new BodyElement(this, text);
      // The element type's language is stored on the node, and the node is flagged as a PL
      // sub-dialect before it is handed out.
      LANGUAGE_KEY.set(element, getLanguage());
      SqlFileElementType.setPlSubDialect(element, true);
      return element;
    }

    @Override
    public PsiBuilder parseLight(ASTNode chameleon) {
      // The body text is parsed with the PostgreSQL SQL-file element type, so it is treated as if
      // it were a standalone file.
      return PostgresParserDefinition.PG_SQL_FILE.parseLight(chameleon);
    }
  }

  public static class BodyElement extends LazyParseablePsiElement {
    BodyElement(PgCodeBlockElementType type, CharSequence text) {
      super(type, text);
    }
  }

  public static class Parent extends PgCodeBlockElementType {
    public Parent(@NotNull @NonNls String debugName) {
      super(debugName, PostgresDialect.INSTANCE);
    }

    public Parent(@NotNull @NonNls String debugName, @NotNull SqlLanguageDialect language) {
      super(debugName, language);
    }

    @Override
    @Nullable
    public ASTNode createNode(CharSequence text) {
      // A plain lazy element, without the language key or the PL flag that CodeBlock sets.
      return new LazyParseablePsiElement(this, text);
    }

    @Override
    public PsiBuilder parseLight(ASTNode chameleon) {
      PsiElement tree = chameleon.getTreeParent().getPsi();
      // The injection host of the enclosing element determines the host language, which decides
      // whether the lexer below adds preprocessing.
      PsiElement host = InjectedLanguageUtil.findInjectionHost(tree);
      Language hostLang = SqlPreprocessingLexer.getHostLanguage(host);

      Language language = getLanguage();
      ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(language);
      Project project = tree.getProject();
      Lexer lexer = SqlPreprocessingLexer.withPreprocessingIfNeeded(project, definition, hostLang);
      SqlParser parser = (SqlParser)definition.createParser(project);
      PsiBuilder builder = PsiBuilderFactory.getInstance().createBuilder(project, chameleon, lexer, language, chameleon.getChars());
      builder = parser.adaptBuilder(definition.getFileNodeType(), builder);
      // If no block matches the LANGUAGE spec, plain text is used, so the key is never left null.
      LANGUAGE_KEY.set(builder, ObjectUtils.notNull(calcInnerChameleonLanguage(builder, getLanguage()), PlainTextLanguage.INSTANCE));

      // the body parser is stored on the node preceding the chameleon
      GeneratedParserUtilBase.Parser bodyParser = SqlInfoElementType.getValue(chameleon.getTreePrev(), GeneratedParserUtilBase.Parser.class);
      // The whole body is wrapped in one section that is closed with this element type, whether or
      // not bodyParser exists or succeeds.
      PsiBuilder.Marker marker = GeneratedParserUtilBase.enter_section_(builder, 0, 0, null);
      boolean parsed = bodyParser != null && bodyParser.parse(builder, 1);
      GeneratedParserUtilBase.exit_section_(builder, 0, marker, this, parsed, true, GeneratedParserUtilBase.TRUE_CONDITION);

      // Leftover tokens mean the body parser did not consume the whole text. The message names
      // that parser, or reads "null" when none was stored.
      if (!builder.eof()) throw new AssertionError(String.valueOf(bodyParser));
      return builder;
    }

    // resolves the language named by the first non-whitespace token after LANGUAGE
    private static Language calcInnerChameleonLanguage(PsiBuilder builder, @NotNull Language dialect) {
      String langSpec = null;
      boolean grabNextToken = false;
      int idx = 0;
      IElementType type = builder.rawLookup(idx);
      // rawLookup also returns whitespace and comment tokens and yields null past the end. For
      // LANGUAGE, space, plpgsql, index 0 sets the flag, index 1 is skipped as whitespace, and
      // index 2's text is taken.
      while (type != null) {
        if (grabNextToken && !GeneratedParserUtilBase.isWhitespaceOrComment(builder, type)) {
          langSpec = PsiBuilderUtil.rawTokenText(builder, idx).toString();
          break;
        }
        else if (type == PgTypes.PG_LANGUAGE) {
          grabNextToken = true;
        }
        idx++;
        type = builder.rawLookup(idx);
      }
      // Without a LANGUAGE token, langSpec stays null and is passed on as is. Pair.getFirst yields
      // null when no pair comes back.
      return Pair.getFirst(FunctionBodyInjector.getBlockByLangSpec(langSpec, null, dialect));
    }
  }
}
