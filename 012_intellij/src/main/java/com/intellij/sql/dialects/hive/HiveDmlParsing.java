package com.intellij.sql.dialects.hive;

import com.intellij.lang.PsiBuilder;
import com.intellij.sql.dialects.common.SqlDmlParsing;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlTokens;

/**
 * The queries and data changes of HiveQL: those of the common grammar, with CLUSTER BY, DISTRIBUTE BY and SORT BY
 * after a query, Hive's INSERT INTO | OVERWRITE (also several after one FROM) and LOAD DATA, and the column names a table
 * function's call gives.
 */
public class HiveDmlParsing extends SqlDmlParsing {
  protected HiveDmlParsing() {
  }

  /**
   * A whole query: the common one, then [CLUSTER BY | DISTRIBUTE BY ... [SORT BY ...] | SORT BY ...] [LIMIT ...].
   */
  public static boolean top_query_expression(PsiBuilder b, int l) {
    // Opened before the common query so it can wrap the query together with Hive's tail. It is
    // dropped when there is no tail, which leaves the common tree unchanged.
    PsiBuilder.Marker m = b.mark();
    if (!SqlDmlParsing.top_query_expression(b, l + 1)) {
      m.drop();
      return false;
    }
    boolean tail = false;
    // CLUSTER BY, DISTRIBUTE BY and SORT BY may come in any order and may repeat. Each is marked
    // as an ORDER BY clause.
    while (by_clause(b, l + 1, HiveTypes.HIVE_CLUSTER) || by_clause(b, l + 1, HiveTypes.HIVE_DISTRIBUTE) ||
           by_clause(b, l + 1, HiveTypes.HIVE_SORT)) {
      tail = true;
    }
    if (tail) {
      // The tail (LIMIT...) is read here only when at least one BY clause was found.
      query_tail(b, l + 1);
      m.done(SqlCompositeElementTypes.SQL_QUERY_EXPRESSION);
    }
    else {
      m.drop();
    }
    // True even without a tail, because the common query was read.
    return true;
  }

  private static boolean by_clause(PsiBuilder b, int l, com.intellij.psi.tree.IElementType keyword) {
    // Both words are required. CLUSTER, DISTRIBUTE or SORT alone returns false with nothing
    // consumed.
    if (!at(b, keyword) || b.lookAhead(1) != SqlTokens.SQL_BY) return false;
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    b.advanceLexer();
    do {
      if (!expressionRequired(b, l)) break;
      // At most one ASC or DESC is read per expression.
      if (!tok(b, SqlTokens.SQL_ASC)) tok(b, SqlTokens.SQL_DESC);
    }
    while (tok(b, SqlTokens.SQL_COMMA));
    m.done(SqlCompositeElementTypes.SQL_ORDER_BY_CLAUSE);
    return true;
  }

  /**
   * The names of the columns a table function's call gives: [AS] name | (name, ...).
   */
  public static boolean table_function_target(PsiBuilder b, int l) {
    // AS is optional. A parenthesized list of names is tried before a single name.
    tok(b, SqlTokens.SQL_AS);
    if (column_alias_list(b, l + 1)) return true;
    return identifierRequired(b);
  }

  /**
   * INSERT INTO | OVERWRITE [TABLE] name [PARTITION (...)] [IF NOT EXISTS] [(columns)] query | VALUES ...;
   * INSERT OVERWRITE [LOCAL] DIRECTORY 'path' [storage] query.
   */
  public static boolean insert_statement(PsiBuilder b, int l) {
    if (!at(b, SqlTokens.SQL_INSERT)) return false;
    PsiBuilder.Marker m = b.mark();
    insert_part(b, l + 1);
    m.done(SqlCompositeElementTypes.SQL_INSERT_STATEMENT);
    return true;
  }

  /**
   * FROM source INSERT ... query [INSERT ... query]...: the inserts of one pass over the source (Hive's multi-insert), each
   * query selecting from the source (with no FROM of its own).
   */
  public static boolean multi_insert_statement(PsiBuilder b, int l) {
    if (!at(b, SqlTokens.SQL_FROM)) return false;
    PsiBuilder.Marker m = b.mark();
    from_clause(b, l + 1);
    // Without an INSERT the error is reported, and the statement ends after the FROM clause.
    if (!at(b, SqlTokens.SQL_INSERT)) b.error("INSERT expected");
    while (at(b, SqlTokens.SQL_INSERT)) insert_part(b, l + 1);
    m.done(SqlCompositeElementTypes.SQL_INSERT_STATEMENT);
    return true;
  }

  /**
   * One INSERT of an insert statement, from its INSERT keyword to the end of its query.
   */
  private static void insert_part(PsiBuilder b, int l) {
    b.advanceLexer();
    // If neither keyword is present, the error is reported and parsing goes on with what follows.
    if (!tok(b, SqlTokens.SQL_INTO) && !tok(b, HiveTypes.HIVE_OVERWRITE)) b.error("INTO or OVERWRITE expected");
    // LOCAL or DIRECTORY starts the directory form, which names no table. It returns before the
    // instruction marker is opened.
    if (at(b, SqlTokens.SQL_LOCAL) || at(b, HiveTypes.HIVE_DIRECTORY)) {
      tok(b, SqlTokens.SQL_LOCAL);
      expect(b, HiveTypes.HIVE_DIRECTORY, "DIRECTORY");
      if (!parser(b).parseStringLiteral(b)) b.error("<string> expected");
      // Storage options between the path and the query are skipped, parenthesized groups whole,
      // until a query starts.
      while (!b.eof() && !atQueryStart(b) && !parser(b).getLanguage().getStatementSeparators().contains(b.getTokenType())) {
        if (!skipParenthesized(b)) b.advanceLexer();
      }
      if (!top_query_expression(b, l + 1)) b.error("<query> expected");
      return;
    }
    PsiBuilder.Marker instruction = b.mark();
    tok(b, SqlTokens.SQL_TABLE);
    refRequired(b, SqlCompositeElementTypes.SQL_TABLE_REFERENCE);
    HiveDdlParsing.partition_clause(b, l + 1, false);
    if (at(b, SqlTokens.SQL_IF)) {
      b.advanceLexer();
      expect(b, SqlTokens.SQL_NOT, "NOT");
      expect(b, SqlTokens.SQL_EXISTS, "EXISTS");
    }
    // A '(' that opens a query, as in INSERT INTO t (SELECT ...), is left for the query rule
    // instead of being read as a column list.
    if (at(b, SqlTokens.SQL_LEFT_PAREN) && !atQueryStart(b)) {
      PsiBuilder.Marker columns = b.mark();
      b.advanceLexer();
      PsiBuilder.Marker list = b.mark();
      refList(b, SqlCompositeElementTypes.SQL_COLUMN_REFERENCE);
      list.done(SqlCompositeElementTypes.SQL_REFERENCE_LIST);
      expectParen(b);
      columns.done(SqlCompositeElementTypes.SQL_INSERT_COLUMNS_CLAUSE);
    }
    if (!top_query_expression(b, l + 1)) b.error("VALUES or <query> expected");
    instruction.done(SqlCompositeElementTypes.SQL_INSERT_DML_INSTRUCTION);
  }

  /**
   * LOAD DATA [LOCAL] INPATH 'path' [OVERWRITE] INTO TABLE name [PARTITION (...)] [INPUTFORMAT '...' SERDE '...'].
   */
  public static boolean load_statement(PsiBuilder b, int l) {
    PsiBuilder.Marker m = b.mark();
    // Consumes LOAD. The caller has already checked that DATA follows.
    b.advanceLexer();
    expect(b, HiveTypes.HIVE_DATA, "DATA");
    tok(b, SqlTokens.SQL_LOCAL);
    expect(b, HiveTypes.HIVE_INPATH, "INPATH");
    if (!parser(b).parseStringLiteral(b)) b.error("<string> expected");
    tok(b, HiveTypes.HIVE_OVERWRITE);
    expect(b, SqlTokens.SQL_INTO, "INTO");
    expect(b, SqlTokens.SQL_TABLE, "TABLE");
    refRequired(b, SqlCompositeElementTypes.SQL_TABLE_REFERENCE);
    HiveDdlParsing.partition_clause(b, l + 1, false);
    // Whatever follows the partition (INPUTFORMAT ... SERDE ...) is skipped without structure.
    skipToStatementEnd(b);
    m.done(SqlCompositeElementTypes.SQL_OTHER_STATEMENT);
    return true;
  }
}
