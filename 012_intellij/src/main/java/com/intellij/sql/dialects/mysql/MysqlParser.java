package com.intellij.sql.dialects.mysql;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.dialects.base.SqlParser;
import com.intellij.sql.dialects.base.SqlParserUtil;
import com.intellij.sql.dialects.common.SqlGeneratedParser;
import com.intellij.sql.dialects.common.SqlGrammar;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlTokens;

import org.jetbrains.annotations.NotNull;

/**
 * The parser of MySQL and MariaDB: their statements (SHOW, DELIMITER, KILL, RENAME TABLE, LOAD
 * DATA / XML) first, then the common ones.
 */
public class MysqlParser extends SqlParser {
  public MysqlParser() {
    this(MysqlDialect.INSTANCE);
  }

  public MysqlParser(@NotNull SqlLanguageDialectEx dialect) {
    super(dialect);
  }

  @Override
  public boolean parseSqlStatement(PsiBuilder b, int l) {
    IElementType type = b.getTokenType();
    // A null token type means the input has ended, so there is no statement.
    if (type == null) return false;
    if (type == MysqlTypes.MYSQL_SHOW) return rest_of_statement(b, MysqlTypes.MYSQL_SHOW_STATEMENT);
    if (type == MysqlTypes.MYSQL_KILL) return rest_of_statement(b, MysqlTypes.MYSQL_KILL_STATEMENT);
    if (type == MysqlTypes.MYSQL_DELIMITER) return delimiter_statement(b);
    // RENAME counts only when TABLE follows. Other RENAME forms go to the common grammar.
    if (type == MysqlTypes.MYSQL_RENAME && b.lookAhead(1) == SqlTokens.SQL_TABLE) return rename_table_statement(b);
    // DATA is checked as a word and XML as a token type.
    if (type == MysqlTypes.MYSQL_LOAD && (SqlGrammar.atWord(b, 1, "DATA") || b.lookAhead(1) == MysqlTypes.MYSQL_XML)) {
      return load_statement(b);
    }
    return SqlGeneratedParser.statement(b, l + 1);
  }

  /**
   * A statement known by its first word: the rest up to its end.
   */
  private boolean rest_of_statement(PsiBuilder b, IElementType statementType) {
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    // Stops before the separator, which is left to the caller, so such a statement may span
    // several lines.
    while (!b.eof() && !getLanguage().getStatementSeparators().contains(b.getTokenType())) {
      b.advanceLexer();
    }
    m.done(statementType);
    return true;
  }

  /**
   * DELIMITER text: the client's statement delimiter, up to the end of the line.
   */
  private boolean delimiter_statement(PsiBuilder b) {
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    PsiBuilder.Marker value = b.mark();
    boolean empty = true;
    while (!b.eof()) {
      // Checked before advancing, so the token that ends the line is the last one of the value.
      // "DELIMITER x" followed by a newline gives the value "x".
      boolean last = SqlParserUtil.endsWithNewLine(b);
      b.advanceLexer();
      empty = false;
      if (last) break;
    }
    // The value is empty only when DELIMITER is the last token of the input.
    if (empty) {
      value.drop();
      b.error("<delimiter> expected");
    }
    else {
      value.done(MysqlTypes.MYSQL_DELIMITER_VALUE);
    }
    m.done(MysqlTypes.MYSQL_DELIMITER_STATEMENT);
    return true;
  }

  /**
   * RENAME TABLE a TO b [, c TO d]...
   */
  private boolean rename_table_statement(PsiBuilder b) {
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    // This consumes RENAME TABLE, which the caller has checked.
    b.advanceLexer();
    // Each pair is a table reference, TO, then a bare identifier for the new name. A comma repeats
    // the pair.
    do {
      SqlGrammar.refRequired(b, SqlCompositeElementTypes.SQL_TABLE_REFERENCE);
      if (SqlGrammar.expect(b, SqlTokens.SQL_TO, "TO")) SqlGrammar.identifierRequired(b);
    }
    while (SqlGrammar.tok(b, SqlTokens.SQL_COMMA));
    m.done(MysqlTypes.MYSQL_RENAME_TABLE_STATEMENT);
    return true;
  }

  /**
   * LOAD DATA | XML ... INFILE 'file' ... INTO TABLE name ...: the instruction that fills the table.
   */
  private boolean load_statement(PsiBuilder b) {
    PsiBuilder.Marker m = b.mark();
    PsiBuilder.Marker instruction = b.mark();
    // Read before advancing, because it looks one token past LOAD.
    boolean xml = b.lookAhead(1) == MysqlTypes.MYSQL_XML;
    b.advanceLexer();
    b.advanceLexer();
    while (!b.eof() && !getLanguage().getStatementSeparators().contains(b.getTokenType())) {
      // Wherever TABLE appears, the name after it becomes a table reference.
      if (SqlGrammar.at(b, SqlTokens.SQL_TABLE)) {
        b.advanceLexer();
        SqlGrammar.refRequired(b, SqlCompositeElementTypes.SQL_TABLE_REFERENCE);
      }
      else if (SqlGrammar.at(b, SqlTokens.SQL_LEFT_PAREN)) {
        // Parenthesized lists are skipped whole.
        SqlGrammar.skipParenthesized(b);
      }
      else {
        b.advanceLexer();
      }
    }
    // The instruction node sits inside the statement node, and both end at the same token.
    instruction.done(xml ? MysqlTypes.MYSQL_LOAD_XML_DML_INSTRUCTION : MysqlTypes.MYSQL_LOAD_DATA_DML_INSTRUCTION);
    m.done(MysqlTypes.MYSQL_LOAD_DATA_STATEMENT);
    return true;
  }
}
