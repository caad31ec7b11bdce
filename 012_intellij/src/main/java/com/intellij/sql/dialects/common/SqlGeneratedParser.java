package com.intellij.sql.dialects.common;

import com.intellij.lang.LighterASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.sql.psi.SqlTokens;

import static com.intellij.sql.psi.SqlCompositeElementTypes.*;

/**
 * The statements of standard SQL (the common grammar every dialect starts from): the choice of
 * statement by its first words, the statements that are neither queries nor definitions
 * (transactions, SET, USE, CALL, GRANT, EXPLAIN, blocks), and the clauses of calls (FILTER,
 * WITHIN GROUP, OVER).
 */
public class SqlGeneratedParser extends SqlGrammar {
  /** The element types a node of which may stand where one of the first is expected. */
  public static final TokenSet[] EXTENDS_SETS_ = new TokenSet[0];
  /** Tokens that start a statement (where recovery may stop on a new line). */
  public static final TokenSet STATEMENT_START = TokenSet.create(
    SqlTokens.SQL_SELECT, SqlTokens.SQL_WITH, SqlTokens.SQL_VALUES, SqlTokens.SQL_INSERT, SqlTokens.SQL_UPDATE, SqlTokens.SQL_DELETE,
    SqlTokens.SQL_MERGE, SqlTokens.SQL_CREATE, SqlTokens.SQL_ALTER, SqlTokens.SQL_DROP, SqlTokens.SQL_TRUNCATE, SqlTokens.SQL_GRANT,
    SqlTokens.SQL_REVOKE, SqlTokens.SQL_COMMIT, SqlTokens.SQL_ROLLBACK, SqlTokens.SQL_SAVEPOINT, SqlTokens.SQL_RELEASE, SqlTokens.SQL_BEGIN,
    SqlTokens.SQL_START, SqlTokens.SQL_SET, SqlTokens.SQL_USE, SqlTokens.SQL_CALL, SqlTokens.SQL_EXPLAIN, SqlTokens.SQL_DECLARE,
    SqlTokens.SQL_COMMENT, SqlTokens.SQL_SHOW, SqlTokens.SQL_EXECUTE, SqlTokens.SQL_PREPARE, SqlTokens.SQL_DEALLOCATE, SqlTokens.SQL_LOCK,
    SqlTokens.SQL_ANALYZE, SqlTokens.SQL_VACUUM);

  protected SqlGeneratedParser() {
  }

  /**
   * One statement (false when none starts here).
   */
  public static boolean statement(PsiBuilder b, int l) {
    IElementType type = b.getTokenType();
    if (type == null) return false;
    if (SqlDmlParsing.atQueryStart(b)) {
      if (type == SqlTokens.SQL_WITH) return with_statement(b, l + 1);
      PsiBuilder.Marker m = b.mark();
      SqlDmlParsing.top_query_expression(b, l + 1);
      m.done(SQL_SELECT_STATEMENT);
      return true;
    }
    if (type == SqlTokens.SQL_INSERT) return SqlDmlParsing.insert_statement(b, l + 1);
    if (type == SqlTokens.SQL_UPDATE) return SqlDmlParsing.update_statement(b, l + 1);
    if (type == SqlTokens.SQL_DELETE) return SqlDmlParsing.delete_statement(b, l + 1);
    if (type == SqlTokens.SQL_MERGE) return SqlDmlParsing.merge_statement(b, l + 1);
    if (type == SqlTokens.SQL_CREATE) return SqlDdlParsing.create_statement(b, l + 1);
    if (type == SqlTokens.SQL_ALTER) return SqlDdlParsing.alter_statement(b, l + 1);
    if (type == SqlTokens.SQL_DROP) return SqlDdlParsing.drop_statement(b, l + 1);
    if (type == SqlTokens.SQL_TRUNCATE) return truncate_statement(b, l + 1);
    if (type == SqlTokens.SQL_COMMIT || type == SqlTokens.SQL_ROLLBACK || type == SqlTokens.SQL_SAVEPOINT || type == SqlTokens.SQL_RELEASE ||
        type == SqlTokens.SQL_START || type == SqlTokens.SQL_BEGIN && !isBlockAhead(b)) {
      return transaction_statement(b, l + 1);
    }
    if (type == SqlTokens.SQL_BEGIN) return block_statement(b, l + 1);
    if (type == SqlTokens.SQL_OPEN || type == SqlTokens.SQL_FETCH || type == SqlTokens.SQL_CLOSE) return cursor_statement(b, l + 1);
    if (type == SqlTokens.SQL_SET) return set_statement(b, l + 1);
    if (type == SqlTokens.SQL_USE) return use_statement(b, l + 1);
    if (type == SqlTokens.SQL_CALL || type == SqlTokens.SQL_EXECUTE || type == SqlTokens.SQL_EXEC) return call_statement(b, l + 1);
    if (type == SqlTokens.SQL_GRANT || type == SqlTokens.SQL_REVOKE) return grant_statement(b, l + 1);
    if (type == SqlTokens.SQL_EXPLAIN) return explain_statement(b, l + 1);
    if (type == SqlTokens.SQL_DECLARE) return declare_statement(b, l + 1);
    if (type == SqlTokens.SQL_COMMENT && b.lookAhead(1) == SqlTokens.SQL_ON) return comment_statement(b, l + 1);
    if (type == SqlTokens.SQL_RETURN) return return_statement(b, l + 1);
    if (type == SqlTokens.SQL_SHOW || type == SqlTokens.SQL_PREPARE || type == SqlTokens.SQL_DEALLOCATE || type == SqlTokens.SQL_LOCK ||
        type == SqlTokens.SQL_ANALYZE || type == SqlTokens.SQL_VACUUM) {
      return other_statement(b, l + 1);
    }
    return false;
  }

  /**
   * WITH ... followed by a query, or by INSERT / UPDATE / DELETE.
   */
  static boolean with_statement(PsiBuilder b, int l) {
    PsiBuilder.Marker m = b.mark();
    PsiBuilder.Marker query = b.mark();
    SqlDmlParsing.with_clause(b, l + 1);
    IElementType next = b.getTokenType();
    if (next == SqlTokens.SQL_INSERT || next == SqlTokens.SQL_UPDATE || next == SqlTokens.SQL_DELETE || next == SqlTokens.SQL_MERGE) {
      query.drop();
      int start = b.getCurrentOffset();
      statement(b, l + 1);
      // The statement takes the WITH clause in: its node is dropped and made again from the clause on.
      LighterASTNode done = b.getLatestDoneMarker();
      if (done instanceof PsiBuilder.Marker && done.getStartOffset() == start) {
        ((PsiBuilder.Marker)done).drop();
        m.done(done.getTokenType());
      }
      else {
        m.drop();
      }
      return true;
    }
    if (!SqlDmlParsing.query_expression(b, l + 1)) b.error("<query> expected");
    SqlDmlParsing.query_tail(b, l + 1);
    query.done(SQL_WITH_QUERY_EXPRESSION);
    m.done(SQL_SELECT_STATEMENT);
    return true;
  }

  static boolean isBlockAhead(PsiBuilder b) {
    IElementType next = b.lookAhead(1);
    return next != null && next != SqlTokens.SQL_SEMICOLON && next != SqlTokens.SQL_TRANSACTION && next != SqlTokens.SQL_WORK &&
           !atWord(b, 1, "TRAN") && !parser(b).getLanguage().getStatementSeparators().contains(next);
  }

  /**
   * TRUNCATE [TABLE] names.
   */
  static boolean truncate_statement(PsiBuilder b, int l) {
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    tok(b, SqlTokens.SQL_TABLE);
    tok(b, SqlTokens.SQL_ONLY);
    refList(b, SQL_TABLE_REFERENCE);
    skipToStatementEnd(b);
    m.done(SQL_TRUNCATE_TABLE_STATEMENT);
    return true;
  }

  /**
   * COMMIT, ROLLBACK [TO SAVEPOINT s], SAVEPOINT s, RELEASE [SAVEPOINT] s, START TRANSACTION,
   * BEGIN [TRANSACTION].
   */
  static boolean transaction_statement(PsiBuilder b, int l) {
    PsiBuilder.Marker m = b.mark();
    IElementType type = b.getTokenType();
    b.advanceLexer();
    IElementType result;
    if (type == SqlTokens.SQL_COMMIT) {
      result = SQL_COMMIT_STATEMENT;
      skipToStatementEnd(b);
    }
    else if (type == SqlTokens.SQL_ROLLBACK) {
      result = SQL_ROLLBACK_STATEMENT;
      if (!tok(b, SqlTokens.SQL_WORK)) tok(b, SqlTokens.SQL_TRANSACTION);
      if (tok(b, SqlTokens.SQL_TO)) {
        tok(b, SqlTokens.SQL_SAVEPOINT);
        refRequired(b, SQL_SAVEPOINT_REFERENCE);
      }
    }
    else if (type == SqlTokens.SQL_SAVEPOINT) {
      result = SQL_SAVEPOINT_STATEMENT;
      identifierRequired(b);
    }
    else if (type == SqlTokens.SQL_RELEASE) {
      result = SQL_RELEASE_STATEMENT;
      tok(b, SqlTokens.SQL_SAVEPOINT);
      refRequired(b, SQL_SAVEPOINT_REFERENCE);
    }
    else {
      result = SQL_OTHER_STATEMENT;
      skipToStatementEnd(b);
    }
    m.done(result);
    return true;
  }

  /**
   * SET [SESSION | LOCAL] name = | TO value, SET SCHEMA s, SET TRANSACTION ...
   */
  static boolean set_statement(PsiBuilder b, int l) {
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    if (tok(b, SqlTokens.SQL_SCHEMA)) {
      if (!parser(b).parseStringLiteral(b)) refRequired(b, SQL_SCHEMA_REFERENCE);
      m.done(SQL_USE_SCHEMA_STATEMENT);
      return true;
    }
    if (!tok(b, SqlTokens.SQL_SESSION)) tok(b, SqlTokens.SQL_LOCAL);
    if (at(b, SqlTokens.SQL_TRANSACTION) || atName(b) && !(b.lookAhead(1) == SqlTokens.SQL_OP_EQ || b.lookAhead(1) == SqlTokens.SQL_TO ||
                                                           b.lookAhead(1) == SqlTokens.SQL_PERIOD)) {
      skipToStatementEnd(b);
      m.done(SQL_SET_STATEMENT);
      return true;
    }
    if (SqlGrammar.isExternalParameterFirst(b.getTokenType())) SqlExpressionParsing.parameter(b, l);
    else refRequired(b, SQL_SYSTEM_VARIABLE_REFERENCE);
    if (tok(b, SqlTokens.SQL_OP_EQ) || tok(b, SqlTokens.SQL_TO) || tok(b, SqlTokens.SQL_OP_ASSIGN)) {
      if (!tok(b, SqlTokens.SQL_DEFAULT)) {
        SqlExpressionParsing.row_element_list(b, l + 1);
        skipToStatementEnd(b);
      }
    }
    else {
      skipToStatementEnd(b);
    }
    m.done(SQL_SET_STATEMENT);
    return true;
  }

  /**
   * USE database.
   */
  static boolean use_statement(PsiBuilder b, int l) {
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    refRequired(b, SQL_DATABASE_REFERENCE);
    m.done(SQL_USE_DATABASE_STATEMENT);
    return true;
  }

  /**
   * CALL routine(arguments), EXECUTE routine arguments.
   */
  static boolean call_statement(PsiBuilder b, int l) {
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    if (!parser(b).parseFunctionCall(b, l + 1)) {
      if (refRequired(b, SQL_PROCEDURE_REFERENCE) && !b.eof()) SqlExpressionParsing.row_element_list(b, l + 1);
    }
    m.done(SQL_CALL_STATEMENT);
    return true;
  }

  /**
   * GRANT | REVOKE privileges ON object TO | FROM grantees.
   */
  static boolean grant_statement(PsiBuilder b, int l) {
    PsiBuilder.Marker m = b.mark();
    boolean grant = at(b, SqlTokens.SQL_GRANT);
    b.advanceLexer();
    while (!b.eof() && !at(b, SqlTokens.SQL_ON) && !at(b, SqlTokens.SQL_TO) && !at(b, SqlTokens.SQL_FROM) &&
           !parser(b).getLanguage().getStatementSeparators().contains(b.getTokenType())) {
      if (at(b, SqlTokens.SQL_LEFT_PAREN)) {
        b.advanceLexer();
        refList(b, SQL_COLUMN_REFERENCE);
        expectParen(b);
      }
      else {
        b.advanceLexer();
      }
    }
    if (at(b, SqlTokens.SQL_ON)) {
      PsiBuilder.Marker on = b.mark();
      b.advanceLexer();
      if (tok(b, SqlTokens.SQL_TABLE) || !tok(b, SqlTokens.SQL_SCHEMA) && !tok(b, SqlTokens.SQL_DATABASE) && !tok(b, SqlTokens.SQL_SEQUENCE) &&
                                        !tok(b, SqlTokens.SQL_FUNCTION) && !tok(b, SqlTokens.SQL_PROCEDURE)) {
        refList(b, SQL_TABLE_REFERENCE);
      }
      else {
        refList(b, SQL_REFERENCE);
      }
      on.done(SQL_ON_TARGET_CLAUSE);
    }
    if (tok(b, SqlTokens.SQL_TO) || tok(b, SqlTokens.SQL_FROM)) {
      PsiBuilder.Marker grantees = b.mark();
      refList(b, SQL_ROLE_REFERENCE);
      grantees.done(SQL_GRANTEE_CLAUSE);
    }
    skipToStatementEnd(b);
    m.done(grant ? SQL_GRANT_STATEMENT : SQL_REVOKE_STATEMENT);
    return true;
  }

  /**
   * EXPLAIN [options] statement.
   */
  static boolean explain_statement(PsiBuilder b, int l) {
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    while (!b.eof() && (!STATEMENT_START.contains(b.getTokenType()) || at(b, SqlTokens.SQL_ANALYZE)) &&
           !parser(b).getLanguage().getStatementSeparators().contains(b.getTokenType())) {
      if (at(b, SqlTokens.SQL_LEFT_PAREN)) skipParenthesized(b);
      else b.advanceLexer();
    }
    if (!parser(b).parseSqlStatement(b, l + 1)) b.error("<statement> expected");
    m.done(SQL_EXPLAIN_STATEMENT);
    return true;
  }

  /**
   * COMMENT ON kind name IS 'text'.
   */
  static boolean comment_statement(PsiBuilder b, int l) {
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    b.advanceLexer();
    IElementType kind = b.getTokenType();
    if (kind != null) b.advanceLexer();
    refRequired(b, kind == SqlTokens.SQL_TABLE ? SQL_TABLE_REFERENCE : kind == SqlTokens.SQL_COLUMN ? SQL_COLUMN_REFERENCE : SQL_REFERENCE);
    skipParenthesized(b);
    if (expect(b, SqlTokens.SQL_IS, "IS") && !parser(b).parseStringLiteral(b)) expect(b, SqlTokens.SQL_NULL, "<string> or NULL");
    m.done(SQL_COMMENT_STATEMENT);
    return true;
  }

  /**
   * A statement the grammar only knows by its first word: the rest up to its end.
   */
  static boolean other_statement(PsiBuilder b, int l) {
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    skipToStatementEnd(b);
    m.done(SQL_OTHER_STATEMENT);
    return true;
  }

  /**
   * DECLARE name [type] [DEFAULT value] (variables), or DECLARE name CURSOR FOR query.
   */
  /**
   * OPEN cursor, FETCH [NEXT | PRIOR | FIRST | LAST] [FROM] cursor [INTO targets], CLOSE cursor.
   */
  public static boolean cursor_statement(PsiBuilder b, int l) {
    IElementType type = b.getTokenType();
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    if (type == SqlTokens.SQL_FETCH) {
      if (atWord(b, "NEXT") || atWord(b, "PRIOR") || atWord(b, "FIRST") || atWord(b, "LAST")) b.advanceLexer();
      tok(b, SqlTokens.SQL_FROM);
    }
    refRequired(b, SQL_CURSOR_REFERENCE);
    if (type == SqlTokens.SQL_FETCH && tok(b, SqlTokens.SQL_INTO)) {
      do {
        if (!ref(b, SQL_VARIABLE_REFERENCE)) {
          b.error("<variable> expected");
          break;
        }
      }
      while (tok(b, SqlTokens.SQL_COMMA));
    }
    m.done(type == SqlTokens.SQL_OPEN ? SQL_OPEN_STATEMENT : type == SqlTokens.SQL_FETCH ? SQL_FETCH_STATEMENT : SQL_CLOSE_STATEMENT);
    return true;
  }

  public static boolean declare_statement(PsiBuilder b, int l) {
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    if (b.lookAhead(1) == SqlTokens.SQL_CURSOR || atWord(b, 1, "CURSOR")) {
      PsiBuilder.Marker cursor = b.mark();
      identifierRequired(b);
      word(b, "CURSOR");
      expect(b, SqlTokens.SQL_FOR, "FOR");
      if (!SqlDmlParsing.top_query_expression(b, l + 1)) b.error("<query> expected");
      cursor.done(SQL_CURSOR_DEFINITION);
      m.done(SQL_DECLARE_CURSOR_STATEMENT);
      return true;
    }
    do {
      PsiBuilder.Marker variable = b.mark();
      if (!identifierRequired(b)) {
        variable.drop();
        break;
      }
      tok(b, SqlTokens.SQL_AS);
      dataType(b, l);
      if (tok(b, SqlTokens.SQL_DEFAULT) || tok(b, SqlTokens.SQL_OP_EQ) || tok(b, SqlTokens.SQL_OP_ASSIGN)) expressionRequired(b, l);
      variable.done(SQL_VARIABLE_DEFINITION);
    }
    while (tok(b, SqlTokens.SQL_COMMA));
    m.done(SQL_DECLARE_STATEMENT);
    return true;
  }

  /**
   * RETURN [value].
   */
  public static boolean return_statement(PsiBuilder b, int l) {
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    if (!b.eof() && !parser(b).getLanguage().getStatementSeparators().contains(b.getTokenType()) && !at(b, SqlTokens.SQL_END)) {
      expression(b, l);
    }
    m.done(SQL_RETURN_STATEMENT);
    return true;
  }

  /**
   * BEGIN [ATOMIC] statements END: each statement ended by ";".
   */
  public static boolean block_statement(PsiBuilder b, int l) {
    if (!at(b, SqlTokens.SQL_BEGIN)) return false;
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    word(b, "ATOMIC");
    while (!b.eof() && !at(b, SqlTokens.SQL_END)) {
      if (tok(b, SqlTokens.SQL_SEMICOLON)) continue;
      if (!parser(b).parseSqlStatement(b, l + 1)) {
        PsiBuilder.Marker error = b.mark();
        while (!b.eof() && !at(b, SqlTokens.SQL_SEMICOLON) && !at(b, SqlTokens.SQL_END)) b.advanceLexer();
        error.error("<statement> expected");
      }
      else if (!at(b, SqlTokens.SQL_END)) {
        expect(b, SqlTokens.SQL_SEMICOLON, "';'");
      }
    }
    expect(b, SqlTokens.SQL_END, "END");
    m.done(SQL_BLOCK_STATEMENT);
    return true;
  }

  // clauses of calls

  /**
   * FILTER (WHERE condition) after an aggregate call.
   */
  public static boolean filter_clause(PsiBuilder b, int l) {
    if (!atWord(b, "FILTER") || b.lookAhead(1) != SqlTokens.SQL_LEFT_PAREN) return false;
    PsiBuilder.Marker m = b.mark();
    word(b, "FILTER");
    b.advanceLexer();
    if (expect(b, SqlTokens.SQL_WHERE, "WHERE")) SqlExpressionParsing.condition(b, l + 1);
    expectParen(b);
    m.done(SQL_FILTER_CLAUSE);
    return true;
  }

  /**
   * WITHIN GROUP (ORDER BY ...) after an ordered-set aggregate call.
   */
  public static boolean within_group_clause(PsiBuilder b, int l) {
    if (!at(b, SqlTokens.SQL_WITHIN) || b.lookAhead(1) != SqlTokens.SQL_GROUP) return false;
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    b.advanceLexer();
    if (expect(b, SqlTokens.SQL_LEFT_PAREN, "'('")) {
      SqlDmlParsing.order_by_clause(b, l + 1);
      expectParen(b);
    }
    m.done(SQL_WITHIN_GROUP_CLAUSE);
    return true;
  }

  /**
   * OVER window-name | OVER (specification) after a window function call.
   */
  public static boolean analytic_clause(PsiBuilder b, int l) {
    if (!at(b, SqlTokens.SQL_OVER)) return false;
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    if (at(b, SqlTokens.SQL_LEFT_PAREN)) window_specification(b, l + 1);
    else identifierRequired(b);
    m.done(SQL_OVER_CLAUSE);
    return true;
  }

  /**
   * ([window] [PARTITION BY ...] [ORDER BY ...] [frame]).
   */
  public static boolean window_specification(PsiBuilder b, int l) {
    if (!expect(b, SqlTokens.SQL_LEFT_PAREN, "'('")) return false;
    if (atName(b) && !at(b, SqlTokens.SQL_PARTITION) && !at(b, SqlTokens.SQL_ORDER) && !at(b, SqlTokens.SQL_ROWS) &&
        !at(b, SqlTokens.SQL_RANGE) && !atWord(b, "GROUPS")) {
      identifier(b);
    }
    if (at(b, SqlTokens.SQL_PARTITION)) {
      PsiBuilder.Marker partition = b.mark();
      b.advanceLexer();
      expect(b, SqlTokens.SQL_BY, "BY");
      SqlExpressionParsing.row_element_list(b, l + 1);
      partition.done(SQL_PARTITION_BY_CLAUSE);
    }
    SqlDmlParsing.order_by_clause(b, l + 1);
    if (at(b, SqlTokens.SQL_ROWS) || at(b, SqlTokens.SQL_RANGE) || atWord(b, "GROUPS")) {
      PsiBuilder.Marker frame = b.mark();
      if (!tok(b, SqlTokens.SQL_ROWS) && !tok(b, SqlTokens.SQL_RANGE)) word(b, "GROUPS");
      if (tok(b, SqlTokens.SQL_BETWEEN)) {
        frame_bound(b, l + 1);
        expect(b, SqlTokens.SQL_AND, "AND");
      }
      frame_bound(b, l + 1);
      if (tok(b, SqlTokens.SQL_EXCLUDE)) {
        if (tok(b, SqlTokens.SQL_CURRENT)) expect(b, SqlTokens.SQL_ROW, "ROW");
        else if (!tok(b, SqlTokens.SQL_GROUP) && !word(b, "TIES")) {
          tok(b, SqlTokens.SQL_NO);
          word(b, "OTHERS");
        }
      }
      frame.done(SQL_FRAME_CLAUSE);
    }
    expectParen(b);
    return true;
  }

  private static void frame_bound(PsiBuilder b, int l) {
    if (tok(b, SqlTokens.SQL_UNBOUNDED)) {
      if (!tok(b, SqlTokens.SQL_PRECEDING)) expect(b, SqlTokens.SQL_FOLLOWING, "PRECEDING or FOLLOWING");
    }
    else if (tok(b, SqlTokens.SQL_CURRENT)) {
      expect(b, SqlTokens.SQL_ROW, "ROW");
    }
    else {
      expressionRequired(b, l);
      if (!tok(b, SqlTokens.SQL_PRECEDING)) expect(b, SqlTokens.SQL_FOLLOWING, "PRECEDING or FOLLOWING");
    }
  }

  /**
   * Items the parser reads, separated by commas.
   */
  public static boolean simple_list(PsiBuilder b, int l, Parser item) {
    return commaList(b, l, item);
  }

  /**
   * A function called without parentheses (CURRENT_DATE, CURRENT_USER...).
   */
  public static boolean possible_no_paren_database_function_call_expression(PsiBuilder b, int l) {
    return SqlExpressionParsing.possible_no_paren_function_call(b, l);
  }
}
