package com.intellij.sql.dialects.common;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.sql.psi.SqlKeywordTokenType;
import com.intellij.sql.psi.SqlTokens;

import static com.intellij.sql.psi.SqlCompositeElementTypes.*;

/**
 * Queries and the statements that change data: WITH, SELECT (its clauses, its tables and joins),
 * set operations, ORDER BY / LIMIT / OFFSET / FETCH, VALUES, INSERT, UPDATE, DELETE.
 */
public class SqlDmlParsing extends SqlGrammar {
  static final TokenSet SET_OPS = TokenSet.create(SqlTokens.SQL_UNION, SqlTokens.SQL_INTERSECT, SqlTokens.SQL_EXCEPT);
  static final TokenSet JOIN_START = TokenSet.create(SqlTokens.SQL_JOIN, SqlTokens.SQL_INNER, SqlTokens.SQL_LEFT, SqlTokens.SQL_RIGHT,
                                                     SqlTokens.SQL_FULL, SqlTokens.SQL_CROSS, SqlTokens.SQL_NATURAL);
  /** Words that end a table's alias-less name in FROM (they start what follows it). */
  static final TokenSet NOT_ALIAS = TokenSet.create(SqlTokens.SQL_WHERE, SqlTokens.SQL_GROUP, SqlTokens.SQL_HAVING, SqlTokens.SQL_ORDER,
                                                    SqlTokens.SQL_LIMIT, SqlTokens.SQL_OFFSET, SqlTokens.SQL_FETCH, SqlTokens.SQL_UNION,
                                                    SqlTokens.SQL_INTERSECT, SqlTokens.SQL_EXCEPT, SqlTokens.SQL_ON, SqlTokens.SQL_USING,
                                                    SqlTokens.SQL_JOIN, SqlTokens.SQL_INNER, SqlTokens.SQL_LEFT, SqlTokens.SQL_RIGHT,
                                                    SqlTokens.SQL_FULL, SqlTokens.SQL_CROSS, SqlTokens.SQL_NATURAL, SqlTokens.SQL_WINDOW,
                                                    SqlTokens.SQL_FOR, SqlTokens.SQL_SET, SqlTokens.SQL_RETURNING, SqlTokens.SQL_FROM,
                                                    SqlTokens.SQL_INTO, SqlTokens.SQL_WHEN, SqlTokens.SQL_THEN, SqlTokens.SQL_END,
                                                    SqlTokens.SQL_VALUES, SqlTokens.SQL_SELECT, SqlTokens.SQL_OUTER, SqlTokens.SQL_LATERAL);

  protected SqlDmlParsing() {
  }

  /**
   * Whether a query starts here.
   */
  public static boolean atQueryStart(PsiBuilder b) {
    IElementType type = b.getTokenType();
    if (type == SqlTokens.SQL_SELECT || type == SqlTokens.SQL_WITH || type == SqlTokens.SQL_VALUES) return true;
    // "TABLE t" is a query, but TABLE followed by '(' is not, so it is left to other rules.
    if (type == SqlTokens.SQL_TABLE) return b.lookAhead(1) != SqlTokens.SQL_LEFT_PAREN;
    if (type != SqlTokens.SQL_LEFT_PAREN) return false;
    // Any depth of opening parentheses is skipped before the check: "((SELECT" counts as a query
    // start, while "(a, b)" does not.
    int i = 1;
    while (b.lookAhead(i) == SqlTokens.SQL_LEFT_PAREN) i++;
    IElementType next = b.lookAhead(i);
    return next == SqlTokens.SQL_SELECT || next == SqlTokens.SQL_WITH || next == SqlTokens.SQL_VALUES;
  }

  // queries

  /**
   * A whole query: [WITH ...] query [ORDER BY] [LIMIT/OFFSET/FETCH].
   */
  public static boolean top_query_expression(PsiBuilder b, int l) {
    if (at(b, SqlTokens.SQL_WITH)) return with_query_expression(b, l + 1);
    PsiBuilder.Marker m = b.mark();
    if (!query_expression(b, l + 1)) {
      m.drop();
      return false;
    }
    // The query is wrapped in an extra query node only when ORDER BY, LIMIT, OFFSET, FETCH or FOR
    // follows. Otherwise the marker is dropped and the tree gains no empty level.
    if (query_tail(b, l + 1)) {
      m.done(SQL_QUERY_EXPRESSION);
    }
    else {
      m.drop();
    }
    return true;
  }

  /**
   * WITH [RECURSIVE] name [(columns)] AS (query), ... query.
   */
  public static boolean with_query_expression(PsiBuilder b, int l) {
    PsiBuilder.Marker m = b.mark();
    with_clause(b, l + 1);
    // A WITH in front of INSERT, UPDATE or DELETE stays a WITH clause node on its own, and that
    // statement is left unread for the caller. True is returned so the WITH that was read is not
    // reported as an error.
    if (at(b, SqlTokens.SQL_INSERT) || at(b, SqlTokens.SQL_UPDATE) || at(b, SqlTokens.SQL_DELETE)) {
      m.drop();
      return true;
    }
    if (!query_expression(b, l + 1)) b.error("<query> expected");
    query_tail(b, l + 1);
    m.done(SQL_WITH_QUERY_EXPRESSION);
    return true;
  }

  public static boolean with_clause(PsiBuilder b, int l) {
    if (!at(b, SqlTokens.SQL_WITH)) return false;
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    tok(b, SqlTokens.SQL_RECURSIVE);
    do {
      PsiBuilder.Marker def = b.mark();
      if (!identifierRequired(b)) {
        def.drop();
        break;
      }
      column_alias_list(b, l + 1);
      expect(b, SqlTokens.SQL_AS, "AS");
      // This accepts NOT MATERIALIZED or MATERIALIZED before the parenthesized body. Both are
      // optional.
      words(b, "NOT", "MATERIALIZED");
      word(b, "MATERIALIZED");
      if (expect(b, SqlTokens.SQL_LEFT_PAREN, "'('")) {
        // A named query may hold any statement, a data change included, and not only a query.
        if (!statement_in_parens(b, l + 1)) b.error("<query> expected");
        expectParen(b);
      }
      def.done(SQL_NAMED_QUERY_DEFINITION);
    }
    while (tok(b, SqlTokens.SQL_COMMA));
    m.done(SQL_WITH_CLAUSE);
    return true;
  }

  private static boolean statement_in_parens(PsiBuilder b, int l) {
    if (atQueryStart(b)) return top_query_expression(b, l);
    return parser(b).parseSqlStatement(b, l);
  }

  /**
   * Queries joined by UNION, INTERSECT, EXCEPT.
   */
  public static boolean query_expression(PsiBuilder b, int l) {
    PsiBuilder.Marker m = b.mark();
    if (!query_primary(b, l + 1)) {
      m.drop();
      return false;
    }
    while (atAny(b, SET_OPS)) {
      b.advanceLexer();
      // At most one of ALL or DISTINCT is read after the set operator.
      if (!tok(b, SqlTokens.SQL_ALL)) tok(b, SqlTokens.SQL_DISTINCT);
      if (!query_primary(b, l + 1)) b.error("<query> expected");
      m.done(SQL_UNION_EXPRESSION);
      // Each pass closes the marker over everything read so far and opens a new one before it, so
      // the nodes nest to the left: "a UNION b EXCEPT c" becomes ((a UNION b) EXCEPT c). The
      // marker left open after the last pass, or the first one when no set operation follows, is
      // dropped, so a lone query gets no union node.
      m = m.precede();
    }
    m.drop();
    return true;
  }

  /**
   * Compatibility entry: the set operations after a query already read (a dialect's
   * disambiguation of "(" reads the query first).
   */
  public static boolean query_expression_0(PsiBuilder b, int l, int priority) {
    // This builds no set operation nodes. The operators and queries become children of whatever
    // marker the caller holds open.
    while (atAny(b, SET_OPS)) {
      b.advanceLexer();
      if (!tok(b, SqlTokens.SQL_ALL)) tok(b, SqlTokens.SQL_DISTINCT);
      if (!query_primary(b, l + 1)) b.error("<query> expected");
    }
    return true;
  }

  /**
   * SELECT ..., VALUES ..., TABLE t, or a query in parentheses.
   */
  public static boolean query_primary(PsiBuilder b, int l) {
    if (at(b, SqlTokens.SQL_SELECT)) return simple_query(b, l + 1);
    if (at(b, SqlTokens.SQL_VALUES)) return values_expression(b, l + 1);
    if (at(b, SqlTokens.SQL_TABLE)) {
      PsiBuilder.Marker m = b.mark();
      b.advanceLexer();
      refRequired(b, SQL_TABLE_REFERENCE);
      m.done(SQL_EXPLICIT_TABLE_EXPRESSION);
      return true;
    }
    if (at(b, SqlTokens.SQL_LEFT_PAREN) && atQueryStart(b)) {
      PsiBuilder.Marker m = b.mark();
      b.advanceLexer();
      top_query_expression(b, l + 1);
      expectParen(b);
      m.done(SQL_PARENTHESIZED_QUERY_EXPRESSION);
      return true;
    }
    return false;
  }

  /**
   * SELECT [DISTINCT] items [INTO ...] [FROM ... WHERE ... GROUP BY ... HAVING ... WINDOW ...].
   */
  public static boolean simple_query(PsiBuilder b, int l) {
    PsiBuilder.Marker m = b.mark();
    select_clause(b, l + 1);
    into_clause(b, l + 1);
    table_expression(b, l + 1);
    m.done(SQL_QUERY_EXPRESSION);
    return true;
  }

  public static boolean select_clause(PsiBuilder b, int l) {
    PsiBuilder.Marker m = b.mark();
    if (!tok(b, SqlTokens.SQL_SELECT)) {
      m.drop();
      return false;
    }
    PsiBuilder.Marker option = b.mark();
    if (tok(b, SqlTokens.SQL_DISTINCT)) {
      // This covers DISTINCT ON (expression). The option node holds DISTINCT, ON and the
      // parenthesized expression.
      if (tok(b, SqlTokens.SQL_ON)) SqlExpressionParsing.parenthesized_expression(b, l + 1);
      option.done(SQL_SELECT_OPTION);
    }
    else if (tok(b, SqlTokens.SQL_ALL)) {
      option.done(SQL_SELECT_OPTION);
    }
    else {
      option.drop();
    }
    // TOP only counts when a number or '(' follows it, so a column named top, as in "SELECT top
    // FROM t", stays a select item.
    if (at(b, SqlTokens.SQL_TOP) && (SqlExpressionParsing.NUMBERS.contains(b.lookAhead(1)) || b.lookAhead(1) == SqlTokens.SQL_LEFT_PAREN)) {
      PsiBuilder.Marker top = b.mark();
      b.advanceLexer();
      if (!SqlExpressionParsing.primary_expression(b, l + 1)) b.error("<expression> expected");
      top.done(SQL_SELECT_OPTION);
    }
    if (!select_item(b, l + 1)) {
      b.error("<expression> expected");
    }
    else {
      while (tok(b, SqlTokens.SQL_COMMA)) {
        if (!select_item(b, l + 1)) b.error("<expression> expected");
      }
    }
    m.done(SQL_SELECT_CLAUSE);
    return true;
  }

  /**
   * An item of the select list: a value with an optional alias ("a + 1 AS x", "a x").
   */
  public static boolean select_item(PsiBuilder b, int l) {
    PsiBuilder.Marker m = b.mark();
    if (!expression(b, l)) {
      m.drop();
      return false;
    }
    if (tok(b, SqlTokens.SQL_AS)) {
      identifierRequired(b);
      m.done(SQL_AS_EXPRESSION);
    }
    else if (atName(b) && !atAny(b, NOT_ALIAS) || at(b, SqlTokens.SQL_IDENT_DELIMITED)) {
      identifier(b);
      m.done(SQL_AS_EXPRESSION);
    }
    else {
      m.drop();
    }
    return true;
  }

  /**
   * INTO of SELECT: variables, or a new table.
   */
  public static boolean into_clause(PsiBuilder b, int l) {
    if (!at(b, SqlTokens.SQL_INTO)) return false;
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    // TEMPORARY, TEMP and TABLE are each optional. The target list then stops at the first item
    // that is neither a parameter nor a variable, reporting an error there.
    tok(b, SqlTokens.SQL_TEMPORARY);
    tok(b, SqlTokens.SQL_TEMP);
    tok(b, SqlTokens.SQL_TABLE);
    do {
      if (!SqlExpressionParsing.parameter(b, l) && !ref(b, SQL_VARIABLE_REFERENCE)) {
        b.error("<variable> expected");
        break;
      }
    }
    while (tok(b, SqlTokens.SQL_COMMA));
    m.done(SQL_SELECT_INTO_CLAUSE);
    return true;
  }

  /**
   * FROM ... [WHERE] [GROUP BY] [HAVING] [WINDOW]: the table part of a query (a query without
   * FROM still has the other clauses).
   */
  public static boolean table_expression(PsiBuilder b, int l) {
    // Any of the five clauses starts the table part, so "SELECT 1 WHERE x" gets a table expression
    // node with no FROM.
    if (!at(b, SqlTokens.SQL_FROM) && !at(b, SqlTokens.SQL_WHERE) && !at(b, SqlTokens.SQL_GROUP) && !at(b, SqlTokens.SQL_HAVING) &&
        !at(b, SqlTokens.SQL_WINDOW)) {
      return false;
    }
    PsiBuilder.Marker m = b.mark();
    from_clause(b, l + 1);
    where_clause(b, l + 1);
    group_by_clause(b, l + 1);
    having_clause(b, l + 1);
    window_clause(b, l + 1);
    m.done(SQL_TABLE_EXPRESSION);
    return true;
  }

  public static boolean from_clause(PsiBuilder b, int l) {
    if (!at(b, SqlTokens.SQL_FROM)) return false;
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    if (!join_expression(b, l + 1, -1)) {
      b.error("<table> expected");
    }
    else {
      while (tok(b, SqlTokens.SQL_COMMA)) {
        if (!join_expression(b, l + 1, -1)) b.error("<table> expected");
      }
    }
    m.done(SQL_FROM_CLAUSE);
    return true;
  }

  public static boolean where_clause(PsiBuilder b, int l) {
    return clause(b, l, SqlTokens.SQL_WHERE, SQL_WHERE_CLAUSE);
  }

  public static boolean having_clause(PsiBuilder b, int l) {
    return clause(b, l, SqlTokens.SQL_HAVING, SQL_HAVING_CLAUSE);
  }

  private static boolean clause(PsiBuilder b, int l, IElementType keyword, IElementType type) {
    if (!at(b, keyword)) return false;
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    // Only WHERE accepts CURRENT OF cursor. HAVING always reads a condition.
    if (keyword == SqlTokens.SQL_WHERE && words(b, "CURRENT", "OF")) {
      refRequired(b, SQL_CURSOR_REFERENCE);
    }
    else {
      SqlExpressionParsing.condition(b, l + 1);
    }
    m.done(type);
    return true;
  }

  /**
   * GROUP BY values, ROLLUP (...), CUBE (...), GROUPING SETS (...).
   */
  public static boolean group_by_clause(PsiBuilder b, int l) {
    if (!at(b, SqlTokens.SQL_GROUP)) return false;
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    expect(b, SqlTokens.SQL_BY, "BY");
    if (!tok(b, SqlTokens.SQL_ALL)) tok(b, SqlTokens.SQL_DISTINCT);
    do {
      // ROLLUP and CUBE count only when '(' follows, so a column with that name is still read as
      // an expression.
      if ((at(b, SqlTokens.SQL_ROLLUP) || at(b, SqlTokens.SQL_CUBE)) && b.lookAhead(1) == SqlTokens.SQL_LEFT_PAREN) {
        b.advanceLexer();
        SqlExpressionParsing.parenthesized_expression(b, l + 1);
      }
      else if (at(b, SqlTokens.SQL_GROUPING) && b.lookAhead(1) == SqlTokens.SQL_SETS) {
        b.advanceLexer();
        b.advanceLexer();
        SqlExpressionParsing.parenthesized_expression(b, l + 1);
      }
      else if (!expression(b, l)) {
        b.error("<expression> expected");
        break;
      }
    }
    while (tok(b, SqlTokens.SQL_COMMA));
    m.done(SQL_GROUP_BY_CLAUSE);
    return true;
  }

  /**
   * WINDOW name AS (specification), ...
   */
  public static boolean window_clause(PsiBuilder b, int l) {
    if (!at(b, SqlTokens.SQL_WINDOW)) return false;
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    do {
      PsiBuilder.Marker def = b.mark();
      identifierRequired(b);
      expect(b, SqlTokens.SQL_AS, "AS");
      SqlGeneratedParser.window_specification(b, l + 1);
      def.done(SQL_WINDOW_DEFINITION);
    }
    while (tok(b, SqlTokens.SQL_COMMA));
    m.done(SQL_WINDOW_CLAUSE);
    return true;
  }

  /**
   * A table of FROM and the joins after it.
   */
  public static boolean join_expression(PsiBuilder b, int l, int priority) {
    PsiBuilder.Marker m = b.mark();
    if (!table_primary(b, l + 1)) {
      m.drop();
      return false;
    }
    while (join_expression_0(b, l + 1, priority)) {
      m.done(SQL_JOIN_EXPRESSION);
      // Joins nest to the left, the same as set operations: "t1 JOIN t2 JOIN t3" becomes ((t1 JOIN
      // t2) JOIN t3). The marker left open at the end is dropped, so a table with no join stays a
      // bare table node.
      m = m.precede();
    }
    m.drop();
    return true;
  }

  /**
   * One join after a table: [NATURAL] [INNER | LEFT | RIGHT | FULL [OUTER] | CROSS] JOIN table
   * [ON condition | USING (columns)]; false when no join is here.
   */
  public static boolean join_expression_0(PsiBuilder b, int l, int priority) {
    // LATERAL VIEW is tested before JOIN_START because LATERAL is not in that set. LATERAL is in
    // NOT_ALIAS, so "t LATERAL VIEW" never takes LATERAL as t's alias.
    if (at(b, SqlTokens.SQL_LATERAL) && atWord(b, 1, "VIEW")) return lateral_view(b, l + 1);
    if (!atAny(b, JOIN_START)) return false;
    // This is true only when CROSS is the first token. Either CROSS or NATURAL means no ON or
    // USING is read after the table.
    boolean cross = at(b, SqlTokens.SQL_CROSS);
    boolean natural = tok(b, SqlTokens.SQL_NATURAL);
    // At most one of INNER, CROSS, or LEFT/RIGHT/FULL with an optional OUTER is read, and a bare
    // JOIN reads none of them.
    if (!tok(b, SqlTokens.SQL_INNER) && !tok(b, SqlTokens.SQL_CROSS)) {
      if (tok(b, SqlTokens.SQL_LEFT) || tok(b, SqlTokens.SQL_RIGHT) || tok(b, SqlTokens.SQL_FULL)) tok(b, SqlTokens.SQL_OUTER);
    }
    expect(b, SqlTokens.SQL_JOIN, "JOIN");
    if (!table_primary(b, l + 1)) b.error("<table> expected");
    if (!cross && !natural) join_condition(b, l + 1);
    return true;
  }

  /**
   * LATERAL VIEW [OUTER] call alias [AS column, ...] (Hive, Spark): the rows a table function gives for each row.
   */
  static boolean lateral_view(PsiBuilder b, int l) {
    b.advanceLexer();
    b.advanceLexer();
    tok(b, SqlTokens.SQL_OUTER);
    // The alias marker opens before the call so that the AS node covers the call, the alias and
    // its column names. With no alias name, only the call node remains.
    PsiBuilder.Marker alias = b.mark();
    PsiBuilder.Marker call = b.mark();
    if (!parser(b).parseFunctionCall(b, l + 1)) {
      call.drop();
      alias.drop();
      b.error("<function call> expected");
      // Once LATERAL VIEW has been consumed, true is returned even on failure, so the caller still
      // closes the join node over the tokens that were read.
      return true;
    }
    call.done(SQL_FUNCTION_CALL_TABLE_EXPRESSION);
    if (!identifier(b)) {
      alias.drop();
      return true;
    }
    if (tok(b, SqlTokens.SQL_AS)) {
      PsiBuilder.Marker columns = b.mark();
      do {
        PsiBuilder.Marker column = b.mark();
        if (!identifierRequired(b)) {
          column.drop();
          break;
        }
        column.done(SQL_COLUMN_ALIAS_DEFINITION);
      }
      while (tok(b, SqlTokens.SQL_COMMA));
      columns.done(SQL_COLUMN_ALIAS_LIST);
    }
    alias.done(SQL_AS_EXPRESSION);
    return true;
  }

  public static boolean join_condition(PsiBuilder b, int l) {
    if (at(b, SqlTokens.SQL_ON)) {
      PsiBuilder.Marker m = b.mark();
      b.advanceLexer();
      SqlExpressionParsing.condition(b, l + 1);
      m.done(SQL_JOIN_CONDITION_CLAUSE);
      return true;
    }
    if (at(b, SqlTokens.SQL_USING)) {
      PsiBuilder.Marker m = b.mark();
      b.advanceLexer();
      if (expect(b, SqlTokens.SQL_LEFT_PAREN, "'('")) {
        PsiBuilder.Marker list = b.mark();
        refList(b, SQL_COLUMN_REFERENCE);
        list.done(SQL_REFERENCE_LIST);
        expectParen(b);
      }
      m.done(SQL_USING_CLAUSE);
      return true;
    }
    return false;
  }

  /**
   * A table of FROM: a table name, a query, a call of a table function or joined tables in
   * parentheses, with an optional alias (and column names).
   */
  public static boolean table_primary(PsiBuilder b, int l) {
    PsiBuilder.Marker m = b.mark();
    tok(b, SqlTokens.SQL_LATERAL);
    tok(b, SqlTokens.SQL_ONLY);
    if (at(b, SqlTokens.SQL_LEFT_PAREN)) {
      // A '(' that starts a query is a derived table. Any other '(' is read as joined tables in
      // parentheses.
      if (atQueryStart(b)) {
        PsiBuilder.Marker p = b.mark();
        b.advanceLexer();
        top_query_expression(b, l + 1);
        expectParen(b);
        p.done(SQL_PARENTHESIZED_EXPRESSION);
      }
      else {
        parenthesized_join_expression(b, l + 1);
      }
    }
    else if (atName(b) && SqlExpressionParsing.isCallAhead(b)) {
      PsiBuilder.Marker call = b.mark();
      if (!parser(b).parseFunctionCall(b, l + 1)) {
        call.drop();
        // The rollback also gives back LATERAL and ONLY, so the caller sees nothing consumed.
        m.rollbackTo();
        return false;
      }
      call.done(SQL_FUNCTION_CALL_TABLE_EXPRESSION);
    }
    else if (!ref(b, SQL_TABLE_REFERENCE)) {
      m.drop();
      return false;
    }
    if (table_alias(b, l + 1)) {
      m.done(SQL_AS_EXPRESSION);
    }
    else {
      m.drop();
    }
    return true;
  }

  /**
   * Joined tables in parentheses.
   */
  public static boolean parenthesized_join_expression(PsiBuilder b, int l) {
    if (!at(b, SqlTokens.SQL_LEFT_PAREN)) return false;
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    if (!join_expression(b, l + 1, -1)) b.error("<table> expected");
    expectParen(b);
    m.done(SQL_PARENTHESIZED_JOIN_EXPRESSION);
    return true;
  }

  /**
   * Compatibility entry: joined tables in parentheses with an alias.
   */
  public static boolean parenthesized_aliased_join_expression(PsiBuilder b, int l) {
    return table_primary(b, l);
  }

  /**
   * Compatibility entry: what may follow a query read inside parentheses of FROM.
   */
  public static boolean left_inner_table_op_tail(PsiBuilder b, int l) {
    query_tail(b, l);
    return true;
  }

  /**
   * [AS] alias [(column names)]; false when there is no alias.
   */
  public static boolean table_alias(PsiBuilder b, int l) {
    boolean as = tok(b, SqlTokens.SQL_AS);
    // Without AS, a word is an alias only if it is a name, is not in NOT_ALIAS and, for a keyword,
    // is not a clause word. That way "FROM t WHERE" or "FROM t LIMIT 5" never takes the keyword as
    // the alias.
    if (!as && (!atName(b) || atAny(b, NOT_ALIAS) || b.getTokenType() instanceof SqlKeywordTokenType && isClauseKeyword(b))) {
      return false;
    }
    // Once AS has been read, true comes back even when the name is missing, so the AS token still
    // ends up inside the alias node.
    if (!identifierRequired(b)) return as;
    column_alias_list(b, l + 1);
    return true;
  }

  private static boolean isClauseKeyword(PsiBuilder b) {
    // DISTRIBUTE, SORT and CLUSTER only end the table when BY follows them, so "FROM t sort" still
    // reads sort as the alias.
    return atWord(b, "LIMIT") || atWord(b, "OFFSET") || atWord(b, "WINDOW") || atWord(b, "QUALIFY") ||
           (atWord(b, "DISTRIBUTE") || atWord(b, "SORT") || atWord(b, "CLUSTER")) && b.lookAhead(1) == SqlTokens.SQL_BY;
  }

  /**
   * (a, b) after an alias: names of the columns (with types where the dialect allows).
   */
  public static boolean column_alias_list(PsiBuilder b, int l) {
    if (!at(b, SqlTokens.SQL_LEFT_PAREN)) return false;
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    boolean typed = false;
    do {
      PsiBuilder.Marker def = b.mark();
      if (!identifierRequired(b)) {
        def.drop();
        break;
      }
      // A type is read only when something other than ',' or ')' follows the name. A single typed
      // column makes the whole list typed: "(a int, b)" gives SQL_TYPED_COLUMN_ALIAS_LIST.
      if (!at(b, SqlTokens.SQL_COMMA) && !at(b, SqlTokens.SQL_RIGHT_PAREN) && dataType(b, l)) typed = true;
      def.done(SQL_COLUMN_ALIAS_DEFINITION);
    }
    while (tok(b, SqlTokens.SQL_COMMA));
    expectParen(b);
    m.done(typed ? SQL_TYPED_COLUMN_ALIAS_LIST : SQL_COLUMN_ALIAS_LIST);
    return true;
  }

  /**
   * What may follow a query: ORDER BY, LIMIT, OFFSET, FETCH, FOR UPDATE; false when nothing.
   */
  public static boolean query_tail(PsiBuilder b, int l) {
    // The |= does not short-circuit, so every clause is tried once, in this fixed order. The
    // result is true if any of them was read.
    boolean any = order_by_clause(b, l + 1);
    any |= limit_clause(b, l + 1);
    any |= offset_clause(b, l + 1);
    any |= fetch_clause(b, l + 1);
    any |= for_update_clause(b, l + 1);
    return any;
  }

  /**
   * ORDER BY value [ASC | DESC] [NULLS FIRST | LAST], ...
   */
  public static boolean order_by_clause(PsiBuilder b, int l) {
    if (!at(b, SqlTokens.SQL_ORDER)) return false;
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    expect(b, SqlTokens.SQL_BY, "BY");
    do {
      if (!expression(b, l)) {
        b.error("<expression> expected");
        break;
      }
      if (!tok(b, SqlTokens.SQL_ASC)) tok(b, SqlTokens.SQL_DESC);
      if (tok(b, SqlTokens.SQL_NULLS) && !tok(b, SqlTokens.SQL_FIRST) && !tok(b, SqlTokens.SQL_LAST)) b.error("FIRST or LAST expected");
    }
    while (tok(b, SqlTokens.SQL_COMMA));
    m.done(SQL_ORDER_BY_CLAUSE);
    return true;
  }

  public static boolean limit_clause(PsiBuilder b, int l) {
    if (!atWord(b, "LIMIT")) return false;
    PsiBuilder.Marker m = b.mark();
    word(b, "LIMIT");
    if (!tok(b, SqlTokens.SQL_ALL)) {
      expressionRequired(b, l);
      // The second expression covers "LIMIT 10, 20". LIMIT ALL takes no expression.
      if (tok(b, SqlTokens.SQL_COMMA)) expressionRequired(b, l);
    }
    m.done(SQL_LIMIT_CLAUSE);
    return true;
  }

  public static boolean offset_clause(PsiBuilder b, int l) {
    if (!atWord(b, "OFFSET")) return false;
    PsiBuilder.Marker m = b.mark();
    word(b, "OFFSET");
    expressionRequired(b, l);
    if (!tok(b, SqlTokens.SQL_ROWS)) tok(b, SqlTokens.SQL_ROW);
    m.done(SQL_OFFSET_CLAUSE);
    return true;
  }

  /**
   * FETCH FIRST | NEXT [n] ROW | ROWS ONLY | WITH TIES.
   */
  public static boolean fetch_clause(PsiBuilder b, int l) {
    if (!at(b, SqlTokens.SQL_FETCH)) return false;
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    if (!tok(b, SqlTokens.SQL_FIRST)) expect(b, SqlTokens.SQL_NEXT, "FIRST or NEXT");
    // The count is optional: "FETCH FIRST ROW ONLY" reads no expression.
    if (!at(b, SqlTokens.SQL_ROW) && !at(b, SqlTokens.SQL_ROWS)) expression(b, l);
    word(b, "PERCENT");
    if (!tok(b, SqlTokens.SQL_ROWS)) expect(b, SqlTokens.SQL_ROW, "ROW or ROWS");
    if (!tok(b, SqlTokens.SQL_ONLY) && !words(b, "WITH", "TIES")) b.error("ONLY or WITH TIES expected");
    m.done(SQL_FETCH_CLAUSE);
    return true;
  }

  /**
   * FOR UPDATE [OF tables] [NOWAIT], FOR SHARE, FOR READ ONLY.
   */
  public static boolean for_update_clause(PsiBuilder b, int l) {
    if (!at(b, SqlTokens.SQL_FOR)) return false;
    IElementType next = b.lookAhead(1);
    // FOR is read here only when UPDATE, READ, SHARE or a plain identifier follows. Otherwise
    // false is returned and FOR is left for other rules.
    if (next != SqlTokens.SQL_UPDATE && next != SqlTokens.SQL_READ && !atWord(b, 1, "SHARE") && next != SqlTokens.SQL_IDENT) return false;
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    if (tok(b, SqlTokens.SQL_UPDATE) || word(b, "SHARE")) {
      if (tok(b, SqlTokens.SQL_OF)) refList(b, SQL_TABLE_REFERENCE);
      tok(b, SqlTokens.SQL_NOWAIT);
      words(b, "SKIP", "LOCKED");
    }
    else if (tok(b, SqlTokens.SQL_READ)) {
      tok(b, SqlTokens.SQL_ONLY);
    }
    else {
      // Any other identifier after FOR is consumed as a single word.
      b.advanceLexer();
    }
    m.done(SQL_FOR_UPDATE_CLAUSE);
    return true;
  }

  /**
   * VALUES (row), (row)...
   */
  public static boolean values_expression(PsiBuilder b, int l) {
    if (!at(b, SqlTokens.SQL_VALUES)) return false;
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    do {
      // ROW is skipped only when '(' follows it.
      if (at(b, SqlTokens.SQL_ROW) && b.lookAhead(1) == SqlTokens.SQL_LEFT_PAREN) b.advanceLexer();
      // Each element is either a parenthesized row or a bare expression, as in "VALUES 1, 2".
      if (!SqlExpressionParsing.parenthesized_values_expr(b, l + 1) && !expression(b, l)) {
        b.error("'(' expected");
        break;
      }
    }
    while (tok(b, SqlTokens.SQL_COMMA));
    m.done(SQL_VALUES_EXPRESSION);
    return true;
  }

  // data changes

  /**
   * INSERT INTO table [(columns)] (query | VALUES ... | DEFAULT VALUES) [ON CONFLICT ...]
   * [RETURNING ...].
   */
  public static boolean insert_statement(PsiBuilder b, int l) {
    if (!at(b, SqlTokens.SQL_INSERT)) return false;
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    expect(b, SqlTokens.SQL_INTO, "INTO");
    // The instruction node covers the target through the source. ON CONFLICT and RETURNING are
    // read after it closes, so they are siblings of it.
    PsiBuilder.Marker instruction = b.mark();
    PsiBuilder.Marker target = b.mark();
    if (!refRequired(b, SQL_TABLE_REFERENCE)) {
      target.drop();
      instruction.drop();
      m.done(SQL_INSERT_STATEMENT);
      return true;
    }
    // AS is taken as an alias only when an identifier comes right after it.
    if (at(b, SqlTokens.SQL_AS) && atNameAhead(b)) {
      b.advanceLexer();
      identifier(b);
      target.done(SQL_AS_EXPRESSION);
    }
    else {
      target.drop();
    }
    // A '(' that starts a query is the source, not a column list: "INSERT INTO t (SELECT ...)".
    if (at(b, SqlTokens.SQL_LEFT_PAREN) && !atQueryStart(b)) {
      PsiBuilder.Marker columns = b.mark();
      b.advanceLexer();
      PsiBuilder.Marker list = b.mark();
      refList(b, SQL_COLUMN_REFERENCE);
      list.done(SQL_REFERENCE_LIST);
      expectParen(b);
      columns.done(SQL_INSERT_COLUMNS_CLAUSE);
    }
    if (at(b, SqlTokens.SQL_DEFAULT)) {
      PsiBuilder.Marker def = b.mark();
      b.advanceLexer();
      expect(b, SqlTokens.SQL_VALUES, "VALUES");
      def.done(SQL_DEFAULT_VALUES_CLAUSE);
    }
    else if (!top_query_expression(b, l + 1)) {
      b.error("VALUES or <query> expected");
    }
    instruction.done(SQL_INSERT_DML_INSTRUCTION);
    on_conflict_clause(b, l + 1);
    returning_clause(b, l + 1);
    m.done(SQL_INSERT_STATEMENT);
    return true;
  }

  private static boolean atNameAhead(PsiBuilder b) {
    IElementType next = b.lookAhead(1);
    return next == SqlTokens.SQL_IDENT || next == SqlTokens.SQL_IDENT_DELIMITED;
  }

  /**
   * ON CONFLICT [(columns)] DO NOTHING | DO UPDATE SET ... [WHERE ...].
   */
  public static boolean on_conflict_clause(PsiBuilder b, int l) {
    // Both tokens are checked so that a lone ON after the source is left unread.
    if (!at(b, SqlTokens.SQL_ON) || b.lookAhead(1) != SqlTokens.SQL_CONFLICT) return false;
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    b.advanceLexer();
    if (at(b, SqlTokens.SQL_LEFT_PAREN)) {
      b.advanceLexer();
      PsiBuilder.Marker list = b.mark();
      refList(b, SQL_COLUMN_REFERENCE);
      list.done(SQL_REFERENCE_LIST);
      expectParen(b);
    }
    else if (tok(b, SqlTokens.SQL_ON)) {
      expect(b, SqlTokens.SQL_CONSTRAINT, "CONSTRAINT");
      refRequired(b, SQL_CONSTRAINT_REFERENCE);
    }
    expect(b, SqlTokens.SQL_DO, "DO");
    // SET and WHERE are read only after DO UPDATE. Anything other than NOTHING or UPDATE reports
    // an error and reads nothing more.
    if (!tok(b, SqlTokens.SQL_NOTHING) && expect(b, SqlTokens.SQL_UPDATE, "UPDATE or NOTHING")) {
      set_clause(b, l + 1);
      where_clause(b, l + 1);
    }
    m.done(SQL_ON_CONFLICT_CLAUSE);
    return true;
  }

  /**
   * RETURNING values.
   */
  public static boolean returning_clause(PsiBuilder b, int l) {
    if (!at(b, SqlTokens.SQL_RETURNING)) return false;
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    if (!select_item(b, l + 1)) b.error("<expression> expected");
    while (tok(b, SqlTokens.SQL_COMMA)) select_item(b, l + 1);
    // RETURNING may end with INTO targets.
    into_clause(b, l + 1);
    m.done(SQL_RETURNING_CLAUSE);
    return true;
  }

  /**
   * UPDATE table [[AS] alias] SET ... [FROM ...] [WHERE ...] [RETURNING ...].
   */
  public static boolean update_statement(PsiBuilder b, int l) {
    if (!at(b, SqlTokens.SQL_UPDATE)) return false;
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    tok(b, SqlTokens.SQL_ONLY);
    dml_target(b, l + 1);
    set_clause(b, l + 1);
    from_clause(b, l + 1);
    where_clause(b, l + 1);
    returning_clause(b, l + 1);
    m.done(SQL_UPDATE_STATEMENT);
    return true;
  }

  /**
   * The target table of UPDATE or DELETE, with its alias.
   */
  static void dml_target(PsiBuilder b, int l) {
    PsiBuilder.Marker target = b.mark();
    if (!refRequired(b, SQL_TABLE_REFERENCE)) {
      target.drop();
      return;
    }
    boolean as = tok(b, SqlTokens.SQL_AS);
    // Unlike table_alias, there is no column list here and no check for clause words beyond
    // NOT_ALIAS. In "UPDATE t SET", SET is in NOT_ALIAS, so it is not taken as the alias.
    if ((as || atName(b) && !atAny(b, NOT_ALIAS)) && identifier(b)) {
      target.done(SQL_AS_EXPRESSION);
    }
    else {
      target.drop();
    }
  }

  /**
   * SET column = value, (a, b) = (...), ...
   */
  public static boolean set_clause(PsiBuilder b, int l) {
    PsiBuilder.Marker m = b.mark();
    // A missing SET is reported as an error, since expect is used here rather than a plain check.
    if (!expect(b, SqlTokens.SQL_SET, "SET")) {
      m.drop();
      return false;
    }
    do {
      PsiBuilder.Marker assignment = b.mark();
      // A parenthesized column list allows the row form "(a, b) = (...)".
      if (at(b, SqlTokens.SQL_LEFT_PAREN)) {
        PsiBuilder.Marker row = b.mark();
        b.advanceLexer();
        PsiBuilder.Marker list = b.mark();
        refList(b, SQL_COLUMN_REFERENCE);
        list.done(SQL_REFERENCE_LIST);
        expectParen(b);
        row.done(SQL_ROW_EXPRESSION);
      }
      else if (!refRequired(b, SQL_COLUMN_REFERENCE)) {
        assignment.drop();
        break;
      }
      if (expect(b, SqlTokens.SQL_OP_EQ, "'='")) expressionRequired(b, l);
      assignment.done(SQL_SET_ASSIGNMENT);
    }
    while (tok(b, SqlTokens.SQL_COMMA));
    m.done(SQL_SET_CLAUSE);
    return true;
  }

  /**
   * DELETE FROM table [[AS] alias] [USING ...] [WHERE ...] [RETURNING ...].
   */
  public static boolean delete_statement(PsiBuilder b, int l) {
    if (!at(b, SqlTokens.SQL_DELETE)) return false;
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    // FROM is optional after DELETE.
    tok(b, SqlTokens.SQL_FROM);
    tok(b, SqlTokens.SQL_ONLY);
    dml_target(b, l + 1);
    // The USING tables are built as a FROM clause node, so they take the same shape as the FROM of
    // UPDATE.
    if (at(b, SqlTokens.SQL_USING)) {
      PsiBuilder.Marker using = b.mark();
      b.advanceLexer();
      if (!join_expression(b, l + 1, -1)) b.error("<table> expected");
      while (tok(b, SqlTokens.SQL_COMMA)) join_expression(b, l + 1, -1);
      using.done(SQL_FROM_CLAUSE);
    }
    where_clause(b, l + 1);
    returning_clause(b, l + 1);
    m.done(SQL_DELETE_STATEMENT);
    return true;
  }

  /**
   * MERGE INTO target USING source ON condition WHEN [NOT] MATCHED THEN ...
   */
  public static boolean merge_statement(PsiBuilder b, int l) {
    if (!at(b, SqlTokens.SQL_MERGE)) return false;
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    tok(b, SqlTokens.SQL_INTO);
    dml_target(b, l + 1);
    // When USING is missing, the error comes from expect and no source is read.
    if (expect(b, SqlTokens.SQL_USING, "USING") && !table_primary(b, l + 1)) b.error("<table> expected");
    if (at(b, SqlTokens.SQL_ON)) {
      PsiBuilder.Marker on = b.mark();
      b.advanceLexer();
      SqlExpressionParsing.condition(b, l + 1);
      on.done(SQL_MERGE_ON_CLAUSE);
    }
    while (at(b, SqlTokens.SQL_WHEN)) {
      PsiBuilder.Marker when = b.mark();
      b.advanceLexer();
      // NOT selects the node type set when the WHEN branch closes.
      boolean not = tok(b, SqlTokens.SQL_NOT);
      expectWord(b, "MATCHED");
      if (tok(b, SqlTokens.SQL_AND)) SqlExpressionParsing.condition(b, l + 1);
      expect(b, SqlTokens.SQL_THEN, "THEN");
      if (tok(b, SqlTokens.SQL_UPDATE)) {
        set_clause(b, l + 1);
      }
      else if (tok(b, SqlTokens.SQL_DELETE)) {
        // nothing more
      }
      else if (tok(b, SqlTokens.SQL_INSERT)) {
        if (at(b, SqlTokens.SQL_LEFT_PAREN)) {
          b.advanceLexer();
          PsiBuilder.Marker list = b.mark();
          refList(b, SQL_COLUMN_REFERENCE);
          list.done(SQL_REFERENCE_LIST);
          expectParen(b);
        }
        values_expression(b, l + 1);
      }
      else {
        // Any other action is accepted as DO NOTHING, each word optional.
        word(b, "DO");
        word(b, "NOTHING");
      }
      when.done(not ? SQL_NOT_MATCHED_MERGE_CLAUSE : SQL_MATCHED_MERGE_CLAUSE);
    }
    m.done(SQL_MERGE_STATEMENT);
    return true;
  }
}
