package com.intellij.sql.dialects.base;

import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors;
import com.intellij.openapi.editor.HighlighterColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.dialects.SqlDialectMappings;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.psi.SqlKeywordTokenType;
import com.intellij.sql.psi.SqlTokenType;
import com.intellij.sql.psi.SqlTokens;

import org.jetbrains.annotations.NotNull;

import static com.intellij.openapi.editor.colors.TextAttributesKey.createTextAttributesKey;

/**
 * The syntax highlighting of SQL text: keywords, names, quoted names, strings, numbers, comments,
 * operators and punctuation, each with its attribute key.
 */
public class SqlSyntaxHighlighterFactory {
  /**
   * Each key falls back to the general language colour, so a scheme with no SQL entries still
   * colours SQL text.
   */
  public static final TextAttributesKey SQL_KEYWORD = createTextAttributesKey("SQL_KEYWORD", DefaultLanguageHighlighterColors.KEYWORD);
  public static final TextAttributesKey SQL_IDENTIFIER = createTextAttributesKey("SQL_IDENTIFIER", DefaultLanguageHighlighterColors.IDENTIFIER);
  /**
   * Shares the identifier fallback but is a separate key, so quoted names can be coloured apart.
   */
  public static final TextAttributesKey SQL_QUOTED_IDENTIFIER = createTextAttributesKey("SQL_QUOTED_IDENTIFIER", DefaultLanguageHighlighterColors.IDENTIFIER);
  public static final TextAttributesKey SQL_STRING = createTextAttributesKey("SQL_STRING", DefaultLanguageHighlighterColors.STRING);
  public static final TextAttributesKey SQL_NUMBER = createTextAttributesKey("SQL_NUMBER", DefaultLanguageHighlighterColors.NUMBER);
  public static final TextAttributesKey SQL_LINE_COMMENT = createTextAttributesKey("SQL_LINE_COMMENT", DefaultLanguageHighlighterColors.LINE_COMMENT);
  public static final TextAttributesKey SQL_BLOCK_COMMENT = createTextAttributesKey("SQL_BLOCK_COMMENT", DefaultLanguageHighlighterColors.BLOCK_COMMENT);
  public static final TextAttributesKey SQL_OPERATION_SIGN = createTextAttributesKey("SQL_OPERATION_SIGN", DefaultLanguageHighlighterColors.OPERATION_SIGN);
  public static final TextAttributesKey SQL_PARENS = createTextAttributesKey("SQL_PARENS", DefaultLanguageHighlighterColors.PARENTHESES);
  public static final TextAttributesKey SQL_BRACKETS = createTextAttributesKey("SQL_BRACKETS", DefaultLanguageHighlighterColors.BRACKETS);
  public static final TextAttributesKey SQL_COMMA = createTextAttributesKey("SQL_COMMA", DefaultLanguageHighlighterColors.COMMA);
  public static final TextAttributesKey SQL_DOT = createTextAttributesKey("SQL_DOT", DefaultLanguageHighlighterColors.DOT);
  public static final TextAttributesKey SQL_SEMICOLON = createTextAttributesKey("SQL_SEMICOLON", DefaultLanguageHighlighterColors.SEMICOLON);
  public static final TextAttributesKey SQL_BAD_CHARACTER = createTextAttributesKey("SQL_BAD_CHARACTER", HighlighterColors.BAD_CHARACTER);

  /**
   * The highlighter factory of one dialect (registered for the dialect's language).
   */
  public static class Base extends com.intellij.openapi.fileTypes.SyntaxHighlighterFactory {
    private final SqlLanguageDialectEx myDialect;

    public Base(@NotNull SqlLanguageDialectEx dialect) {
      myDialect = dialect;
    }

    @Override
    public @NotNull SyntaxHighlighter getSyntaxHighlighter(Project project, VirtualFile virtualFile) {
      // A new highlighter per call; project and file are ignored because the dialect is fixed.
      return new Highlighter(myDialect);
    }
  }

  /**
   * The highlighter factory of SQL files (registered for the SQL language): the highlighter of the
   * file's dialect, as the project maps it (the default dialect when it does not).
   */
  public static class ForFile extends com.intellij.openapi.fileTypes.SyntaxHighlighterFactory {
    @Override
    public @NotNull SyntaxHighlighter getSyntaxHighlighter(Project project, VirtualFile virtualFile) {
      // With no project or file the mapping cannot be looked up, so the default dialect is used.
      SqlLanguageDialect dialect = project == null || virtualFile == null ? null : SqlDialectMappings.getInstance(project).getMapping(virtualFile);
      // A missing mapping, or a mapping to a dialect that is not a SqlLanguageDialectEx, also
      // falls back. The cast below holds only if the default dialect is one.
      if (!(dialect instanceof SqlLanguageDialectEx)) dialect = SqlDialectMappings.getDefaultSqlDialect();
      return new Highlighter((SqlLanguageDialectEx)dialect);
    }
  }

  /**
   * The highlighter of a dialect: its lexer's tokens with the keys above.
   */
  public static class Highlighter extends SyntaxHighlighterBase {
    private final SqlLanguageDialectEx myDialect;

    public Highlighter(@NotNull SqlLanguageDialectEx dialect) {
      myDialect = dialect;
    }

    @Override
    public @NotNull Lexer getHighlightingLexer() {
      // The lexer comes from the parser definition registered for the dialect, so highlighting and
      // parsing split text into the same tokens.
      ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(myDialect);
      // No project is passed, so the highlighting lexer cannot depend on one.
      return definition.createLexer(null);
    }

    @Override
    public TextAttributesKey @NotNull [] getTokenHighlights(IElementType type) {
      // A null key gives an empty array, meaning no highlight.
      return pack(keyOf(type));
    }
  }

  /**
   * The attribute key of a token, or null for white space and unknown tokens.
   */
  public static TextAttributesKey keyOf(IElementType type) {
    if (type instanceof SqlKeywordTokenType) return SQL_KEYWORD;
    if (type == SqlTokens.SQL_IDENT) return SQL_IDENTIFIER;
    if (type == SqlTokens.SQL_IDENT_DELIMITED) return SQL_QUOTED_IDENTIFIER;
    // Custom quote marks, byte and bit strings, and injection marks take the string colour, so a
    // quoted body reads as one string.
    if (SqlTokens.STRING_TOKENS.contains(type) || type == SqlTokens.SQL_CUSTOM_LQUOTE || type == SqlTokens.SQL_CUSTOM_RQUOTE ||
        type == SqlTokens.SQL_BYTES_TOKEN || type == SqlTokens.SQL_BIT_STRING_TOKEN || type instanceof SqlTokenType.SqlInjectionMark) {
      return SQL_STRING;
    }
    if (SqlTokens.NUMBER_TOKENS.contains(type)) return SQL_NUMBER;
    if (type == SqlTokens.SQL_LINE_COMMENT) return SQL_LINE_COMMENT;
    if (type == SqlTokens.SQL_BLOCK_COMMENT) return SQL_BLOCK_COMMENT;
    if (type == SqlTokens.SQL_LEFT_PAREN || type == SqlTokens.SQL_RIGHT_PAREN) return SQL_PARENS;
    if (type == SqlTokens.SQL_LEFT_BRACKET || type == SqlTokens.SQL_RIGHT_BRACKET) return SQL_BRACKETS;
    if (type == SqlTokens.SQL_COMMA) return SQL_COMMA;
    if (type == SqlTokens.SQL_PERIOD) return SQL_DOT;
    if (type == SqlTokens.SQL_SEMICOLON) return SQL_SEMICOLON;
    if (type == TokenType.BAD_CHARACTER) return SQL_BAD_CHARACTER;
    // Raw input is excluded here and falls through to null.
    if (type instanceof SqlTokenType && type != SqlTokens.SQL_RAW_INPUT) return SQL_OPERATION_SIGN;
    // Whitespace, raw input and tokens that are not SQL token types get no key.
    return null;
  }
}
