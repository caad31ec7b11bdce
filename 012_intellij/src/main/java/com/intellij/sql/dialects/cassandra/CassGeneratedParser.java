package com.intellij.sql.dialects.cassandra;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.dialects.common.SqlDdlParsing;
import com.intellij.sql.dialects.common.SqlDmlParsing;
import com.intellij.sql.dialects.common.SqlExpressionParsing;
import com.intellij.sql.dialects.common.SqlGeneratedParser;
import com.intellij.sql.psi.SqlKeywordTokenType;
import com.intellij.sql.psi.SqlTokens;

import static com.intellij.sql.psi.SqlCompositeElementTypes.*;

/**
 * The statements of CQL: CREATE KEYSPACE, TABLE, INDEX, MATERIALIZED VIEW, FUNCTION, AGGREGATE, ROLE, TRIGGER and TYPE
 * with their options (each option a clause that starts with its name: "replication = {...}", "clustering order by
 * (c desc)", "sfunc f", "language java"); then those of the common grammar.
 */
public class CassGeneratedParser extends SqlGeneratedParser {
  protected CassGeneratedParser() {
  }

  public static boolean statement(PsiBuilder b, int l) {
    // CQL's own create statements are tried first. When create_statement returns false it has
    // consumed nothing, so the common grammar still sees CREATE.
    if (at(b, SqlTokens.SQL_CREATE) && create_statement(b, l + 1)) return true;
    return SqlGeneratedParser.statement(b, l + 1);
  }

  /**
   * CREATE [OR REPLACE] [CUSTOM] [MATERIALIZED] kind ...: false (nothing read) for a kind CQL shares with SQL.
   */
  static boolean create_statement(PsiBuilder b, int l) {
    // Token 0 is CREATE. OR, REPLACE, MATERIALIZED and CUSTOM are skipped in any order and number;
    // for "CREATE OR REPLACE FUNCTION", i ends at 3.
    int i = 1;
    while (b.lookAhead(i) == SqlTokens.SQL_OR || b.lookAhead(i) == SqlTokens.SQL_REPLACE || b.lookAhead(i) == SqlTokens.SQL_MATERIALIZED ||
           "CUSTOM".equalsIgnoreCase(lookAheadText(b, i))) {
      i++;
    }
    IElementType kind = b.lookAhead(i);
    // For any other kind nothing has been consumed yet, so returning false leaves the input
    // intact.
    if (kind != CassTypes.CASS_KEYSPACE && kind != SqlTokens.SQL_SCHEMA && kind != SqlTokens.SQL_TABLE && kind != CassTypes.CASS_COLUMNFAMILY &&
        kind != SqlTokens.SQL_INDEX && kind != SqlTokens.SQL_VIEW && kind != SqlTokens.SQL_FUNCTION && kind != SqlTokens.SQL_AGGREGATE &&
        kind != SqlTokens.SQL_ROLE && kind != SqlTokens.SQL_TRIGGER && kind != SqlTokens.SQL_TYPE) {
      return false;
    }
    PsiBuilder.Marker m = b.mark();
    // Advances over CREATE, the modifiers and the kind word, i + 1 tokens in all: 4 in the example
    // above.
    for (int j = 0; j < i + 1; j++) b.advanceLexer();
    SqlDdlParsing.if_not_exists(b);
    IElementType result;
    // KEYSPACE and SCHEMA are synonyms; both make a schema statement.
    if (kind == CassTypes.CASS_KEYSPACE || kind == SqlTokens.SQL_SCHEMA) {
      refRequired(b, SQL_SCHEMA_REFERENCE);
      with_options(b, l + 1);
      result = SQL_CREATE_SCHEMA_STATEMENT;
    }
    else if (kind == SqlTokens.SQL_TABLE || kind == CassTypes.CASS_COLUMNFAMILY) {
      // COLUMNFAMILY is read exactly as TABLE.
      create_table(b, l + 1);
      result = SQL_CREATE_TABLE_STATEMENT;
    }
    else if (kind == SqlTokens.SQL_INDEX) {
      create_index(b, l + 1);
      result = SQL_CREATE_INDEX_STATEMENT;
    }
    else if (kind == SqlTokens.SQL_VIEW) {
      refRequired(b, SQL_VIEW_REFERENCE);
      // The query is read only after AS. When AS is missing, one error is reported and parsing
      // goes on to PRIMARY KEY.
      if (expect(b, SqlTokens.SQL_AS, "AS") && !SqlDmlParsing.top_query_expression(b, l + 1)) b.error("<query> expected");
      if (!primary_key(b, l + 1)) b.error("PRIMARY KEY expected");
      with_options(b, l + 1);
      result = SQL_CREATE_VIEW_STATEMENT;
    }
    else if (kind == SqlTokens.SQL_FUNCTION) {
      refRequired(b, SQL_FUNCTION_REFERENCE);
      SqlDdlParsing.parameter_list(b, l + 1);
      routine_clauses(b, l + 1);
      result = SQL_CREATE_FUNCTION_STATEMENT;
    }
    else if (kind == SqlTokens.SQL_AGGREGATE) {
      refRequired(b, SQL_AGGREGATE_REFERENCE);
      // The aggregate's argument types are passed over as a parenthesized run with no elements
      // made.
      skipParenthesized(b);
      routine_clauses(b, l + 1);
      result = CassTypes.CASS_CREATE_AGGREGATE_STATEMENT;
    }
    else if (kind == SqlTokens.SQL_ROLE) {
      refRequired(b, SQL_ROLE_REFERENCE);
      with_options(b, l + 1);
      result = SQL_CREATE_ROLE_STATEMENT;
    }
    else if (kind == SqlTokens.SQL_TRIGGER) {
      refRequired(b, SQL_TRIGGER_REFERENCE);
      if (expect(b, SqlTokens.SQL_ON, "ON")) refRequired(b, SQL_TABLE_REFERENCE);
      routine_clauses(b, l + 1);
      result = SQL_CREATE_TRIGGER_STATEMENT;
    }
    else {
      // The only kind left here is TYPE.
      refRequired(b, SQL_TYPE_REFERENCE);
      if (expect(b, SqlTokens.SQL_LEFT_PAREN, "'('")) {
        do {
          PsiBuilder.Marker field = b.mark();
          // The field list ends at the first entry without a name; its marker is dropped, so "(a
          // int,)" stops there and expectParen follows.
          if (!identifierRequired(b)) {
            field.drop();
            break;
          }
          dataTypeRequired(b, l);
          field.done(SQL_OBJECT_ATTRIBUTE_DEFINITION);
        }
        while (tok(b, SqlTokens.SQL_COMMA));
        expectParen(b);
      }
      result = SQL_CREATE_TYPE_STATEMENT;
    }
    // Called before done, so whatever is passed over lies inside the statement element.
    skipToStatementEnd(b);
    m.done(result);
    return true;
  }

  /**
   * A data type: a collection or a tuple with its types in angle brackets (map&lt;text, frozen&lt;list&lt;int&gt;&gt;&gt;),
   * else a common one.
   */
  public static boolean type_element(PsiBuilder b, int l) {
    // Only a name or keyword followed directly by '<' is a collection or tuple. "map<" qualifies;
    // "int" goes to the common rule.
    if (b.lookAhead(1) != SqlTokens.SQL_OP_LT || !atName(b) && !(b.getTokenType() instanceof SqlKeywordTokenType)) {
      return SqlDdlParsing.type_element(b, l);
    }
    PsiBuilder.Marker m = b.mark();
    // The type name is consumed first, so the parameter list begins at '<'.
    b.advanceLexer();
    PsiBuilder.Marker parameters = b.mark();
    b.advanceLexer();
    do {
      // Recursion handles nesting such as frozen<list<int>>.
      if (!type_element(b, l + 1)) {
        b.error("<data type> expected");
        break;
      }
    }
    while (tok(b, SqlTokens.SQL_COMMA));
    expect(b, SqlTokens.SQL_OP_GT, "'>'");
    parameters.done(SQL_TYPE_PARAMETER_LIST);
    m.done(SQL_TYPE_ELEMENT);
    // Returns true once the name and '<' are read, even if inner types are missing; the errors
    // stay in the tree.
    return true;
  }

  /**
   * TABLE name (columns, PRIMARY KEY (...)) [WITH options]: the kind word read by the caller.
   */
  static void create_table(PsiBuilder b, int l) {
    refRequired(b, SQL_TABLE_REFERENCE);
    if (expect(b, SqlTokens.SQL_LEFT_PAREN, "'('")) {
      do {
        // The table-level key is tried before a column. An entry that is neither ends the list
        // with an error.
        if (!primary_key(b, l + 1) && !column_definition(b, l + 1)) {
          b.error("<column definition> or PRIMARY KEY expected");
          break;
        }
      }
      while (tok(b, SqlTokens.SQL_COMMA));
      expectParen(b);
    }
    with_options(b, l + 1);
  }

  /**
   * name type [STATIC] [PRIMARY KEY].
   */
  static boolean column_definition(PsiBuilder b, int l) {
    PsiBuilder.Marker m = b.mark();
    if (!atName(b) || !identifier(b)) {
      // Dropped so a failed column makes no element.
      m.drop();
      return false;
    }
    dataTypeRequired(b, l);
    tok(b, CassTypes.CASS_STATIC);
    if (at(b, SqlTokens.SQL_PRIMARY)) {
      // An inline PRIMARY KEY is marked with no column list, unlike the table-level form.
      PsiBuilder.Marker key = b.mark();
      b.advanceLexer();
      expect(b, SqlTokens.SQL_KEY, "KEY");
      key.done(SQL_PRIMARY_KEY_DEFINITION);
    }
    m.done(SQL_COLUMN_DEFINITION);
    return true;
  }

  /**
   * PRIMARY KEY (partition, clustering, ...) where the partition is a column or (columns): two reference lists.
   */
  static boolean primary_key(PsiBuilder b, int l) {
    if (!at(b, SqlTokens.SQL_PRIMARY)) return false;
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    expect(b, SqlTokens.SQL_KEY, "KEY");
    // Opened before '(' so the column list element exists even when '(' is missing.
    PsiBuilder.Marker columns = b.mark();
    if (expect(b, SqlTokens.SQL_LEFT_PAREN, "'('")) {
      PsiBuilder.Marker partition = b.mark();
      // Composite partition: "PRIMARY KEY ((a, b), c, d)" gives a partition list a, b and a
      // clustering list c, d. Otherwise the partition is a single column.
      if (tok(b, SqlTokens.SQL_LEFT_PAREN)) {
        refList(b, SQL_COLUMN_SHORT_REFERENCE);
        expectParen(b);
      }
      else {
        refRequired(b, SQL_COLUMN_SHORT_REFERENCE);
      }
      partition.done(SQL_REFERENCE_LIST);
      // All columns after the first comma go into one clustering list.
      if (tok(b, SqlTokens.SQL_COMMA)) {
        PsiBuilder.Marker clustering = b.mark();
        refList(b, SQL_COLUMN_SHORT_REFERENCE);
        clustering.done(SQL_REFERENCE_LIST);
      }
      expectParen(b);
    }
    columns.done(SQL_TABLE_COLUMN_LIST);
    m.done(SQL_PRIMARY_KEY_DEFINITION);
    return true;
  }

  /**
   * [CUSTOM] INDEX [name] ON table ([KEYS | VALUES | ENTRIES | FULL] (column) | column) [USING 'class' [WITH OPTIONS =
   * {...}]]: the modifier word and its parentheses stay in the reference list, before the column.
   */
  static void create_index(PsiBuilder b, int l) {
    // The index name is optional; ON may follow the kind word directly.
    if (!at(b, SqlTokens.SQL_ON)) refRequired(b, SQL_INDEX_REFERENCE);
    // Without ON the rest is left for the caller, which skips to the statement's end.
    if (!expect(b, SqlTokens.SQL_ON, "ON")) return;
    PsiBuilder.Marker target = b.mark();
    refRequired(b, SQL_TABLE_REFERENCE);
    if (expect(b, SqlTokens.SQL_LEFT_PAREN, "'('")) {
      PsiBuilder.Marker list = b.mark();
      do {
        IElementType type = b.getTokenType();
        // A modifier word counts only when '(' follows. Otherwise it is read by refRequired as the
        // column.
        boolean modifier = (type == CassTypes.CASS_KEYS || type == CassTypes.CASS_VALUES || type == CassTypes.CASS_ENTRIES ||
                            type == CassTypes.CASS_FULL) && b.lookAhead(1) == SqlTokens.SQL_LEFT_PAREN;
        if (modifier) {
          b.advanceLexer();
          // Skips the modifier word and its '('. They stay as plain tokens inside the reference
          // list, before the column.
          b.advanceLexer();
        }
        if (!refRequired(b, SQL_COLUMN_REFERENCE)) break;
        // Closes the modifier's parentheses.
        if (modifier) expectParen(b);
      }
      while (tok(b, SqlTokens.SQL_COMMA));
      list.done(SQL_REFERENCE_LIST);
      expectParen(b);
    }
    target.done(SQL_TABLE_COLUMN_LIST);
    // USING 'class' and WITH OPTIONS are read as routine clauses.
    routine_clauses(b, l + 1);
  }

  /**
   * WITH option [AND option ...]: each option a clause.
   */
  static void with_options(PsiBuilder b, int l) {
    if (!tok(b, SqlTokens.SQL_WITH)) return;
    do {
      // At least one option must follow WITH. Each AND joins another option.
      if (!option(b, l + 1)) {
        b.error("<option> expected");
        break;
      }
    }
    while (tok(b, SqlTokens.SQL_AND));
  }

  /**
   * CLUSTERING ORDER BY (column [ASC | DESC], ...) | COMPACT STORAGE | name = value (a map or set in braces, else an
   * expression) | name value (OPTIONS, the old PASSWORD 'x').
   */
  static boolean option(PsiBuilder b, int l) {
    PsiBuilder.Marker m = b.mark();
    // Checked before the name = value branch below, which would take any name or keyword.
    if (tok(b, CassTypes.CASS_CLUSTERING)) {
      expect(b, SqlTokens.SQL_ORDER, "ORDER");
      expect(b, SqlTokens.SQL_BY, "BY");
      if (expect(b, SqlTokens.SQL_LEFT_PAREN, "'('")) {
        PsiBuilder.Marker list = b.mark();
        do {
          if (!refRequired(b, SQL_COLUMN_SHORT_REFERENCE)) break;
          // ASC or DESC becomes its own clause inside the reference list, after its column.
          if (at(b, SqlTokens.SQL_ASC) || at(b, SqlTokens.SQL_DESC)) {
            PsiBuilder.Marker order = b.mark();
            b.advanceLexer();
            order.done(SQL_CLAUSE);
          }
        }
        while (tok(b, SqlTokens.SQL_COMMA));
        list.done(SQL_REFERENCE_LIST);
        expectParen(b);
      }
    }
    else if (tok(b, CassTypes.CASS_COMPACT)) {
      expect(b, CassTypes.CASS_STORAGE, "STORAGE");
    }
    else if (atName(b) || b.getTokenType() instanceof SqlKeywordTokenType) {
      // The option name is a plain token, not a reference.
      b.advanceLexer();
      // '=' is optional, so both "OPTIONS = {...}" and "PASSWORD 'x'" parse.
      tok(b, SqlTokens.SQL_OP_EQ);
      if (!value(b, l + 1)) b.error("<value> expected");
    }
    else {
      // No option here: nothing is consumed.
      m.drop();
      return false;
    }
    m.done(SQL_CLAUSE);
    return true;
  }

  /**
   * A value: a map or a set in braces ({'class': 'SimpleStrategy', 'replication_factor': 1}), else an expression
   * without AND / OR (an AND after it joins the next option).
   */
  static boolean value(PsiBuilder b, int l) {
    // An additive expression stops before AND, so an AND after the value is left to with_options
    // as the option separator.
    if (!at(b, SqlTokens.SQL_LEFT_BRACE)) return SqlExpressionParsing.additive_expression(b, l + 1);
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    // Empty braces {} are accepted.
    if (!at(b, SqlTokens.SQL_RIGHT_BRACE)) {
      do {
        if (!value(b, l + 1)) {
          b.error("<value> expected");
          break;
        }
        // A colon makes a key: value pair; without one the entry is a set element. Both forms may
        // be mixed in one literal.
        if (tok(b, SqlTokens.SQL_COLON) && !value(b, l + 1)) b.error("<value> expected");
      }
      while (tok(b, SqlTokens.SQL_COMMA));
    }
    expect(b, SqlTokens.SQL_RIGHT_BRACE, "'}'");
    m.done(CassTypes.CASS_SET_OR_MAP_LITERAL);
    return true;
  }

  /**
   * The clauses of a routine, an aggregate, a trigger or a custom index, each a clause that starts with its word:
   * CALLED | RETURNS NULL ON NULL INPUT, RETURNS type, LANGUAGE name, AS 'body', SFUNC f, STYPE type, FINALFUNC f,
   * INITCOND value, USING 'class', WITH OPTIONS = {...}.
   */
  static void routine_clauses(PsiBuilder b, int l) {
    // Runs to a statement separator or the end. Every pass consumes at least one token (WITH
    // itself or the clause word), so the loop always advances.
    while (!b.eof() && !parser(b).getLanguage().getStatementSeparators().contains(b.getTokenType())) {
      IElementType type = b.getTokenType();
      PsiBuilder.Marker m = b.mark();
      if (type == SqlTokens.SQL_WITH) {
        // No wrapper element here, because with_options makes a clause for each option.
        m.drop();
        with_options(b, l + 1);
        continue;
      }
      // The clause word is consumed before dispatch, so every branch starts after it.
      b.advanceLexer();
      // Covers CALLED ON NULL INPUT and RETURNS NULL ON NULL INPUT. RETURNS without NULL after it
      // is a return type.
      if (type == CassTypes.CASS_CALLED || type == SqlTokens.SQL_RETURNS && at(b, SqlTokens.SQL_NULL)) {
        tok(b, SqlTokens.SQL_NULL);
        expect(b, SqlTokens.SQL_ON, "ON");
        expect(b, SqlTokens.SQL_NULL, "NULL");
        expect(b, SqlTokens.SQL_INPUT, "INPUT");
        m.done(SQL_CLAUSE);
      }
      else if (type == SqlTokens.SQL_RETURNS) {
        dataTypeRequired(b, l);
        m.done(SQL_RETURNS_CLAUSE);
      }
      else if (type == CassTypes.CASS_LANGUAGE) {
        // The language name may be any name or keyword, such as java.
        if (atName(b) || b.getTokenType() instanceof SqlKeywordTokenType) b.advanceLexer();
        else b.error("<language> expected");
        m.done(SQL_CLAUSE);
      }
      else if (type == CassTypes.CASS_AS || type == CassTypes.CASS_USING) {
        // Both an AS body and a USING class are string literals.
        if (!parser(b).parseStringLiteral(b)) b.error("<string> expected");
        m.done(SQL_CLAUSE);
      }
      else if (type == CassTypes.CASS_SFUNC || type == CassTypes.CASS_FINALFUNC) {
        refRequired(b, SQL_FUNCTION_REFERENCE);
        m.done(SQL_CLAUSE);
      }
      else if (type == CassTypes.CASS_STYPE) {
        dataTypeRequired(b, l);
        m.done(SQL_CLAUSE);
      }
      else if (type == CassTypes.CASS_INITCOND) {
        if (!value(b, l + 1)) b.error("<value> expected");
        m.done(SQL_CLAUSE);
      }
      else {
        // The unknown word has already been consumed, so the loop still advances past it.
        m.drop();
        b.error("unexpected token");
      }
    }
  }
}
