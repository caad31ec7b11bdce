package com.intellij.sql.dialects.postgres;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.dialects.base.SqlParserUtil;
import com.intellij.sql.dialects.common.SqlDmlParsing;
import com.intellij.sql.dialects.common.SqlGeneratedParser;
import com.intellij.sql.dialects.common.SqlGrammar;
import com.intellij.sql.psi.SqlTokens;

import static com.intellij.sql.psi.SqlCompositeElementTypes.*;

/**
 * The statements of PostgreSQL besides the common ones: DO blocks, psql's backslash commands,
 * PREPARE / EXECUTE / DEALLOCATE, and the maintenance and session statements PostgreSQL has
 * (COPY, VACUUM, ANALYZE, LISTEN, NOTIFY, REFRESH, REINDEX, ...).
 */
public class PgGeneratedParser extends SqlGrammar {
  protected PgGeneratedParser() {
  }

  /**
   * Checks run in this order; a token not matched here goes to the common grammar at the end.
   */
  public static boolean statement(PsiBuilder b, int l) {
    IElementType type = b.getTokenType();
    // At the end of input there is no statement to read.
    if (type == null) return false;
    if (type == SqlTokens.PG_PSQL_BACKSLASH) return psql_meta_command(b, l + 1);
    // A DO followed directly by ";" is not read as a DO block and falls through to the checks
    // below.
    if (type == PgTypes.PG_DO && !isFollowedByKeyword(b)) return do_statement(b, l + 1);
    if (type == SqlTokens.SQL_PREPARE) return prepare_statement(b, l + 1);
    // Inside PL code, EXECUTE is the dynamic-SQL statement of the common grammar, not EXECUTE of a
    // prepared statement.
    if (type == SqlTokens.SQL_EXECUTE && PgGeneratedParserUtil.isPl(b, l)) return SqlGeneratedParser.statement(b, l + 1);
    if (type == SqlTokens.SQL_EXECUTE || type == SqlTokens.SQL_DEALLOCATE) return execute_statement(b, l + 1);
    // These words are matched as text, so they need not be keyword tokens; each is then read up to
    // its separator.
    if (atWord(b, "COPY") || atWord(b, "VACUUM") || atWord(b, "ANALYZE") || atWord(b, "ANALYSE") || atWord(b, "LISTEN") ||
        atWord(b, "NOTIFY") || atWord(b, "UNLISTEN") || atWord(b, "REFRESH") || atWord(b, "REINDEX") || atWord(b, "CLUSTER") ||
        atWord(b, "CHECKPOINT") || atWord(b, "DISCARD") || atWord(b, "RESET") || atWord(b, "LOAD") || atWord(b, "REASSIGN") ||
        atWord(b, "SECURITY") || atWord(b, "ABORT")) {
      return other_statement(b, l + 1);
    }
    return SqlGeneratedParser.statement(b, l + 1);
  }

  private static boolean isFollowedByKeyword(PsiBuilder b) {
    return b.lookAhead(1) == SqlTokens.SQL_SEMICOLON;
  }

  /**
   * DO [LANGUAGE name] 'code' (the code usually dollar-quoted).
   */
  public static boolean do_statement(PsiBuilder b, int l) {
    PsiBuilder.Marker m = b.mark();
    // Consumes DO.
    b.advanceLexer();
    // LANGUAGE may stand before or after the code; both places are tried.
    if (at(b, SqlTokens.SQL_LANGUAGE)) language_clause(b);
    // A missing code string is reported, but the node is still closed and true returned, so
    // parsing goes on.
    if (!parser(b).parseStringLiteral(b)) b.error("<code block> expected");
    if (at(b, SqlTokens.SQL_LANGUAGE)) language_clause(b);
    m.done(SQL_DO_STATEMENT);
    return true;
  }

  private static void language_clause(PsiBuilder b) {
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    // The language name may be an identifier or a string literal.
    if (!identifier(b) && !parser(b).parseStringLiteral(b)) b.error("<language> expected");
    m.done(SQL_LANGUAGE_CLAUSE);
  }

  /**
   * \command arguments: a command of psql, up to the end of its line.
   */
  public static boolean psql_meta_command(PsiBuilder b, int l) {
    PsiBuilder.Marker m = b.mark();
    // Consumes the backslash token.
    b.advanceLexer();
    // The command's arguments: the tokens up to the end of its line.
    while (!b.eof() && !SqlParserUtil.endsWithNewLine(b)) {
      b.advanceLexer();
    }
    m.done(PostgresElementTypes.Misc.PG_PSQL_META_COMMAND);
    // Called after the node is closed; a meta command ends with its line, so no ";" follows it.
    parser(b).statementSeparatorParsed(b);
    return true;
  }

  /**
   * PREPARE name [(types)] AS statement.
   */
  public static boolean prepare_statement(PsiBuilder b, int l) {
    // PREPARE TRANSACTION is not a prepared statement; it is read as an other statement up to its
    // separator.
    if (b.lookAhead(1) == SqlTokens.SQL_TRANSACTION) return other_statement(b, l);
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    identifierRequired(b);
    if (at(b, SqlTokens.SQL_LEFT_PAREN)) {
      PsiBuilder.Marker types = b.mark();
      b.advanceLexer();
      // Reads a comma-separated list of types; the first missing type is reported once and ends
      // the list.
      do {
        if (!dataType(b, l)) {
          b.error("<data type> expected");
          break;
        }
      }
      while (tok(b, SqlTokens.SQL_COMMA));
      expectParen(b);
      types.done(SQL_TYPE_PARAMETER_LIST);
    }
    // The inner statement goes through statement() so PostgreSQL's own statements may be prepared;
    // it is parsed only after AS.
    if (expect(b, SqlTokens.SQL_AS, "AS") && !statement(b, l + 1)) b.error("<statement> expected");
    m.done(SQL_CREATE_PREPARED_STATEMENT);
    return true;
  }

  /**
   * EXECUTE name [(arguments)], DEALLOCATE [PREPARE] name | ALL.
   */
  public static boolean execute_statement(PsiBuilder b, int l) {
    PsiBuilder.Marker m = b.mark();
    boolean execute = at(b, SqlTokens.SQL_EXECUTE);
    b.advanceLexer();
    // DEALLOCATE takes an optional PREPARE before the name.
    if (!execute) tok(b, SqlTokens.SQL_PREPARE);
    // DEALLOCATE [PREPARE] ALL has no name.
    if (!execute && tok(b, SqlTokens.SQL_ALL)) {
      m.done(SQL_DEALLOCATE_STATEMENT);
      return true;
    }
    identifierRequired(b);
    if (execute && at(b, SqlTokens.SQL_LEFT_PAREN)) {
      b.advanceLexer();
      // Empty parentheses, as in EXECUTE p(), hold no argument list.
      if (!at(b, SqlTokens.SQL_RIGHT_PAREN)) com.intellij.sql.dialects.common.SqlExpressionParsing.row_element_list(b, l + 1);
      expectParen(b);
    }
    m.done(execute ? SQL_EXECUTE_STATEMENT : SQL_DEALLOCATE_STATEMENT);
    return true;
  }

  /**
   * A statement known by its first word: the rest up to its end (a query of COPY (query) TO is
   * read as one).
   */
  static boolean other_statement(PsiBuilder b, int l) {
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    // Stops at a separator without consuming it; the end of input also ends the statement.
    while (!b.eof() && !parser(b).getLanguage().getStatementSeparators().contains(b.getTokenType())) {
      // A parenthesis that opens a query, as in COPY (SELECT ...) TO, gets a real query tree.
      if (at(b, SqlTokens.SQL_LEFT_PAREN) && SqlDmlParsing.atQueryStart(b)) {
        b.advanceLexer();
        SqlDmlParsing.top_query_expression(b, l + 1);
        expectParen(b);
      }
      else if (at(b, SqlTokens.SQL_LEFT_PAREN)) {
        // Any other parenthesized part is skipped whole, so a separator inside it does not end the
        // statement.
        skipParenthesized(b);
      }
      else {
        b.advanceLexer();
      }
    }
    m.done(SQL_OTHER_STATEMENT);
    return true;
  }
}
