package com.intellij.sql.dialects.common;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.sql.psi.SqlKeywordTokenType;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.SqlTokens;

import static com.intellij.sql.psi.SqlCompositeElementTypes.*;

/**
 * Data types and the statements that define objects: CREATE TABLE (columns, constraints), VIEW,
 * INDEX, SCHEMA, DATABASE, SEQUENCE, FUNCTION / PROCEDURE, TRIGGER, TYPE, DOMAIN; ALTER TABLE;
 * DROP of each kind.
 */
public class SqlDdlParsing extends SqlGrammar {
  /** Keywords that name built-in types. */
  static final TokenSet TYPE_KEYWORDS = TokenSet.create(
    SqlTokens.SQL_INT, SqlTokens.SQL_INTEGER, SqlTokens.SQL_SMALLINT, SqlTokens.SQL_BIGINT, SqlTokens.SQL_DECIMAL, SqlTokens.SQL_DEC,
    SqlTokens.SQL_NUMERIC, SqlTokens.SQL_FLOAT, SqlTokens.SQL_REAL, SqlTokens.SQL_DOUBLE, SqlTokens.SQL_BOOLEAN, SqlTokens.SQL_DATE,
    SqlTokens.SQL_TIME, SqlTokens.SQL_TIMESTAMP, SqlTokens.SQL_INTERVAL, SqlTokens.SQL_CHAR, SqlTokens.SQL_CHARACTER, SqlTokens.SQL_NCHAR,
    SqlTokens.SQL_NATIONAL, SqlTokens.SQL_VARCHAR, SqlTokens.SQL_TEXT, SqlTokens.SQL_BLOB, SqlTokens.SQL_BIT, SqlTokens.SQL_BINARY,
    SqlTokens.SQL_ENUM);
  /** What a column definition's constraints start with. */
  static final TokenSet COLUMN_CONSTRAINT_START = TokenSet.create(
    SqlTokens.SQL_CONSTRAINT, SqlTokens.SQL_NOT, SqlTokens.SQL_NULL, SqlTokens.SQL_PRIMARY, SqlTokens.SQL_UNIQUE, SqlTokens.SQL_REFERENCES,
    SqlTokens.SQL_CHECK, SqlTokens.SQL_DEFAULT, SqlTokens.SQL_GENERATED, SqlTokens.SQL_COLLATE, SqlTokens.SQL_AUTO_INCREMENT,
    SqlTokens.SQL_AUTOINCREMENT, SqlTokens.SQL_IDENTITY, SqlTokens.SQL_COMMENT);

  protected SqlDdlParsing() {
  }

  // types

  /**
   * A data type: a built-in one ("varchar(10)", "double precision", "timestamp with time zone"),
   * or the name of a user-defined one; [] or ARRAY after it makes an array type.
   */
  public static boolean type_element(PsiBuilder b, int l) {
    // Marked before anything is read, so a failed type leaves no node.
    PsiBuilder.Marker m = b.mark();
    IElementType type = b.getTokenType();
    if (TYPE_KEYWORDS.contains(type)) {
      b.advanceLexer();
      // DOUBLE PRECISION; the second word is optional, so plain DOUBLE is accepted too.
      if (type == SqlTokens.SQL_DOUBLE) {
        tok(b, SqlTokens.SQL_PRECISION);
      }
      else if (type == SqlTokens.SQL_NATIONAL) {
        // NATIONAL CHARACTER or NATIONAL CHAR, each with an optional VARYING.
        if (!tok(b, SqlTokens.SQL_CHARACTER)) tok(b, SqlTokens.SQL_CHAR);
        tok(b, SqlTokens.SQL_VARYING);
      }
      else if (type == SqlTokens.SQL_CHARACTER || type == SqlTokens.SQL_CHAR || type == SqlTokens.SQL_NCHAR || type == SqlTokens.SQL_BIT) {
        tok(b, SqlTokens.SQL_VARYING);
      }
      else if (type == SqlTokens.SQL_INTERVAL) {
        SqlExpressionParsing.interval_qualifier(b);
      }
      else if (type == SqlTokens.SQL_ENUM && at(b, SqlTokens.SQL_LEFT_PAREN)) {
        b.advanceLexer();
        SqlExpressionParsing.row_element_list(b, l + 1);
        expectParen(b);
      }
    }
    else if (!atName(b) || !ref(b, SQL_TYPE_REFERENCE)) {
      m.drop();
      return false;
    }
    // Parameters may follow any form: varchar(10), numeric(10, 2), or a user type's own.
    type_parameters(b, l + 1);
    // WITH or WITHOUT is taken only when TIME follows, so a WITH that opens a later clause is left
    // alone. The check is on the first word, so only TIME and TIMESTAMP get a zone.
    if ((type == SqlTokens.SQL_TIME || type == SqlTokens.SQL_TIMESTAMP) && (at(b, SqlTokens.SQL_WITH) || at(b, SqlTokens.SQL_WITHOUT)) &&
        b.lookAhead(1) == SqlTokens.SQL_TIME) {
      b.advanceLexer();
      b.advanceLexer();
      expect(b, SqlTokens.SQL_ZONE, "ZONE");
    }
    // UNSIGNED then ZEROFILL, each optional and in this order after any type.
    tok(b, SqlTokens.SQL_UNSIGNED);
    tok(b, SqlTokens.SQL_ZEROFILL);
    // CHARACTER needs the look-ahead because alone it may start something else; CHARSET is one
    // word.
    if (at(b, SqlTokens.SQL_CHARACTER) && b.lookAhead(1) == SqlTokens.SQL_SET || at(b, SqlTokens.SQL_CHARSET)) {
      // For CHARACTER SET tok takes CHARACTER and advanceLexer takes SET; for CHARSET advanceLexer
      // takes CHARSET alone.
      if (tok(b, SqlTokens.SQL_CHARACTER)) b.advanceLexer();
      else b.advanceLexer();
      refRequired(b, SQL_CHARSET_REFERENCE);
    }
    boolean array = false;
    // Bracket suffixes repeat, as in int[3][4]; ARRAY or ARRAY[n] ends the loop.
    while (at(b, SqlTokens.SQL_LEFT_BRACKET) || at(b, SqlTokens.SQL_ARRAY)) {
      array = true;
      if (tok(b, SqlTokens.SQL_ARRAY)) {
        if (tok(b, SqlTokens.SQL_LEFT_BRACKET)) {
          tok(b, SqlTokens.SQL_INTEGER_TOKEN);
          expect(b, SqlTokens.SQL_RIGHT_BRACKET, "']'");
        }
        break;
      }
      b.advanceLexer();
      tok(b, SqlTokens.SQL_INTEGER_TOKEN);
      expect(b, SqlTokens.SQL_RIGHT_BRACKET, "']'");
    }
    // One node covers the type and its suffixes; its type tells whether any suffix was seen.
    m.done(array ? SQL_ARRAY_TYPE_ELEMENT : SQL_TYPE_ELEMENT);
    return true;
  }

  /**
   * (length), (precision, scale), (max)...
   */
  static boolean type_parameters(PsiBuilder b, int l) {
    // Nothing is consumed when no '(' is here.
    if (!at(b, SqlTokens.SQL_LEFT_PAREN)) return false;
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    do {
      // A parameter is an expression or, failing that, any single keyword, as in varchar(max): a
      // set made of the current token type always matches it.
      if (!SqlExpressionParsing.concat_expression(b, l + 1) && !(b.getTokenType() instanceof SqlKeywordTokenType && tokAny(b, TokenSet.create(b.getTokenType())))) {
        // The loop stops, but expectParen still runs so the list node is closed.
        b.error("<type parameter> expected");
        break;
      }
      // An optional unit word after a value, as in (10 CHAR).
      word(b, "CHAR");
      word(b, "BYTE");
    }
    while (tok(b, SqlTokens.SQL_COMMA));
    expectParen(b);
    m.done(SQL_TYPE_PARAMETER_LIST);
    return true;
  }

  // CREATE

  /**
   * CREATE [OR REPLACE] [modifiers] kind ...: the statement of the kind.
   */
  public static boolean create_statement(PsiBuilder b, int l) {
    if (!at(b, SqlTokens.SQL_CREATE)) return false;
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    // After OR, REPLACE is required; a missing one is reported and parsing goes on.
    if (tok(b, SqlTokens.SQL_OR)) expect(b, SqlTokens.SQL_REPLACE, "REPLACE");
    boolean unique = false;
    // Modifiers may come in any order and may repeat; only UNIQUE is remembered, for the check
    // below.
    while (true) {
      if (tok(b, SqlTokens.SQL_TEMPORARY) || tok(b, SqlTokens.SQL_TEMP) || tok(b, SqlTokens.SQL_GLOBAL) || tok(b, SqlTokens.SQL_LOCAL) ||
          tok(b, SqlTokens.SQL_UNLOGGED) || tok(b, SqlTokens.SQL_EXTERNAL) || tok(b, SqlTokens.SQL_MATERIALIZED) ||
          tok(b, SqlTokens.SQL_RECURSIVE)) {
        continue;
      }
      if (tok(b, SqlTokens.SQL_UNIQUE)) {
        unique = true;
        continue;
      }
      break;
    }
    // The kind word is not consumed here; every create_ helper advances past it first.
    IElementType kind = b.getTokenType();
    IElementType result;
    if (kind == SqlTokens.SQL_TABLE) result = create_table(b, l + 1);
    else if (kind == SqlTokens.SQL_VIEW) result = create_view(b, l + 1);
    else if (kind == SqlTokens.SQL_INDEX) result = create_index(b, l + 1);
    else if (kind == SqlTokens.SQL_SCHEMA) result = create_simple(b, l + 1, SQL_CREATE_SCHEMA_STATEMENT, SQL_SCHEMA_REFERENCE);
    else if (kind == SqlTokens.SQL_DATABASE) result = create_simple(b, l + 1, SQL_CREATE_DATABASE_STATEMENT, SQL_DATABASE_REFERENCE);
    else if (kind == SqlTokens.SQL_SEQUENCE) result = create_simple(b, l + 1, SQL_CREATE_SEQUENCE_STATEMENT, SQL_SEQUENCE_REFERENCE);
    else if (kind == SqlTokens.SQL_FUNCTION) result = create_routine(b, l + 1, SQL_CREATE_FUNCTION_STATEMENT, SQL_FUNCTION_REFERENCE);
    else if (kind == SqlTokens.SQL_PROCEDURE) result = create_routine(b, l + 1, SQL_CREATE_PROCEDURE_STATEMENT, SQL_PROCEDURE_REFERENCE);
    else if (kind == SqlTokens.SQL_TRIGGER) result = create_trigger(b, l + 1);
    else if (kind == SqlTokens.SQL_TYPE) result = create_type(b, l + 1);
    else if (kind == SqlTokens.SQL_DOMAIN) result = create_domain(b, l + 1);
    else if (kind == SqlTokens.SQL_ROLE) result = create_simple(b, l + 1, SQL_CREATE_ROLE_STATEMENT, SQL_ROLE_REFERENCE);
    else if (kind == SqlTokens.SQL_USER) result = create_simple(b, l + 1, SQL_CREATE_USER_STATEMENT, SQL_USER_REFERENCE);
    else if (kind == SqlTokens.SQL_SYNONYM) result = create_synonym(b, l + 1);
    else {
      // An unknown kind still yields a CREATE node, with the rest skipped to the statement end, so
      // the next statement is parsed as usual.
      b.error("TABLE, VIEW, INDEX, SCHEMA, SEQUENCE, FUNCTION, PROCEDURE, TRIGGER or TYPE expected");
      skipToStatementEnd(b);
      result = SQL_CREATE_STATEMENT;
    }
    // UNIQUE belongs only before INDEX; the generic node already has its error and gets no second
    // one.
    if (unique && result != SQL_CREATE_INDEX_STATEMENT && result != SQL_CREATE_STATEMENT) b.error("INDEX expected");
    m.done(result);
    return true;
  }

  public static boolean if_not_exists(PsiBuilder b) {
    // IF alone may start other text, so both words are checked before any is consumed; after IF
    // NOT, EXISTS is required.
    if (!at(b, SqlTokens.SQL_IF) || b.lookAhead(1) != SqlTokens.SQL_NOT) return false;
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    b.advanceLexer();
    expect(b, SqlTokens.SQL_EXISTS, "EXISTS");
    m.done(SQL_IF_NOT_EXISTS_CLAUSE);
    return true;
  }

  static boolean if_exists(PsiBuilder b) {
    // Nothing is consumed when only IF is present.
    if (!at(b, SqlTokens.SQL_IF) || b.lookAhead(1) != SqlTokens.SQL_EXISTS) return false;
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    b.advanceLexer();
    m.done(SQL_IF_EXISTS_CLAUSE);
    return true;
  }

  /**
   * TABLE [IF NOT EXISTS] name (columns and constraints) [options] | AS query | LIKE table.
   */
  static IElementType create_table(PsiBuilder b, int l) {
    // The TABLE word, checked by create_statement.
    b.advanceLexer();
    if_not_exists(b);
    refRequired(b, SQL_TABLE_REFERENCE);
    // A parenthesis that opens a query is not read as a column list.
    if (at(b, SqlTokens.SQL_LEFT_PAREN) && !SqlDmlParsing.atQueryStart(b)) {
      b.advanceLexer();
      // An empty list () is accepted without error.
      if (!at(b, SqlTokens.SQL_RIGHT_PAREN)) {
        do {
          // At the first element that fails, the error is given once and the rest is left to
          // expectParen.
          if (!table_element(b, l + 1)) {
            b.error("<column definition> or <table constraint> expected");
            break;
          }
        }
        while (tok(b, SqlTokens.SQL_COMMA));
      }
      expectParen(b);
    }
    else if (at(b, SqlTokens.SQL_LIKE)) {
      PsiBuilder.Marker like = b.mark();
      b.advanceLexer();
      refRequired(b, SQL_TABLE_REFERENCE);
      like.done(SQL_LIKE_TABLE_CLAUSE);
    }
    // Options are skipped up to AS, so AS query is still found after them.
    table_options(b);
    if (at(b, SqlTokens.SQL_AS)) {
      PsiBuilder.Marker as = b.mark();
      b.advanceLexer();
      if (!SqlDmlParsing.top_query_expression(b, l + 1)) b.error("<query> expected");
      // WITH [NO] DATA after the query.
      if (tok(b, SqlTokens.SQL_WITH)) {
        tok(b, SqlTokens.SQL_NO);
        expect(b, SqlTokens.SQL_DATA, "DATA");
      }
      as.done(SQL_AS_QUERY_CLAUSE);
    }
    return SQL_CREATE_TABLE_STATEMENT;
  }

  /**
   * Whatever follows a table's definition that the grammar does not model (storage options).
   */
  static void table_options(PsiBuilder b) {
    // A ')' not opened here stops the loop, so an enclosing parenthesis is left to its owner;
    // pairs opened here are skipped whole.
    while (!b.eof() && !at(b, SqlTokens.SQL_AS) && !parser(b).getLanguage().getStatementSeparators().contains(b.getTokenType()) &&
           !at(b, SqlTokens.SQL_RIGHT_PAREN)) {
      if (at(b, SqlTokens.SQL_LEFT_PAREN)) {
        skipParenthesized(b);
      }
      else {
        b.advanceLexer();
      }
    }
  }

  /**
   * A column definition or a table constraint.
   */
  public static boolean table_element(PsiBuilder b, int l) {
    // UNIQUE opens a constraint only before (, KEY or INDEX; otherwise the text is tried as a
    // column. The && binds to UNIQUE alone.
    if (at(b, SqlTokens.SQL_CONSTRAINT) || at(b, SqlTokens.SQL_PRIMARY) || at(b, SqlTokens.SQL_FOREIGN) || at(b, SqlTokens.SQL_CHECK) ||
        at(b, SqlTokens.SQL_UNIQUE) && (b.lookAhead(1) == SqlTokens.SQL_LEFT_PAREN || b.lookAhead(1) == SqlTokens.SQL_KEY ||
                                       b.lookAhead(1) == SqlTokens.SQL_INDEX)) {
      return table_constraint(b, l + 1);
    }
    if (at(b, SqlTokens.SQL_LIKE)) {
      PsiBuilder.Marker like = b.mark();
      b.advanceLexer();
      refRequired(b, SQL_TABLE_REFERENCE);
      like.done(SQL_LIKE_TABLE_CLAUSE);
      return true;
    }
    return column_definition(b, l + 1);
  }

  /**
   * name type [constraints].
   */
  public static boolean column_definition(PsiBuilder b, int l) {
    PsiBuilder.Marker m = b.mark();
    if (!atName(b) || !identifier(b)) {
      m.drop();
      return false;
    }
    // The type is optional: a name followed by a constraint, a comma or ')' is a column with no
    // type.
    if (!atAny(b, COLUMN_CONSTRAINT_START) && !at(b, SqlTokens.SQL_COMMA) && !at(b, SqlTokens.SQL_RIGHT_PAREN)) dataTypeRequired(b, l);
    while (column_constraint(b, l + 1)) {
      // constraints one after another
    }
    m.done(SQL_COLUMN_DEFINITION);
    return true;
  }

  /**
   * A constraint written on a column: [CONSTRAINT name] NOT NULL | NULL | PRIMARY KEY | UNIQUE |
   * REFERENCES ... | CHECK (...) | DEFAULT value | GENERATED ... | COLLATE c.
   */
  public static boolean column_constraint(PsiBuilder b, int l) {
    if (!atAny(b, COLUMN_CONSTRAINT_START)) return false;
    PsiBuilder.Marker m = b.mark();
    // CONSTRAINT name may precede any kind and is read before the kind is looked at.
    constraint_name(b);
    IElementType type = b.getTokenType();
    IElementType result;
    if (type == SqlTokens.SQL_NOT) {
      b.advanceLexer();
      expect(b, SqlTokens.SQL_NULL, "NULL");
      result = SQL_NOT_NULL_CONSTRAINT_DEFINITION;
    }
    else if (type == SqlTokens.SQL_NULL) {
      b.advanceLexer();
      result = SQL_NULLABLE_CONSTRAINT_DEFINITION;
    }
    else if (type == SqlTokens.SQL_PRIMARY) {
      b.advanceLexer();
      expect(b, SqlTokens.SQL_KEY, "KEY");
      // PRIMARY KEY may carry ASC or DESC, then AUTOINCREMENT.
      if (!tok(b, SqlTokens.SQL_ASC)) tok(b, SqlTokens.SQL_DESC);
      tok(b, SqlTokens.SQL_AUTOINCREMENT);
      result = SQL_PRIMARY_KEY_DEFINITION;
    }
    else if (type == SqlTokens.SQL_UNIQUE) {
      b.advanceLexer();
      tok(b, SqlTokens.SQL_KEY);
      result = SQL_UNIQUE_CONSTRAINT_DEFINITION;
    }
    else if (type == SqlTokens.SQL_REFERENCES) {
      references_clause(b, l + 1);
      result = SQL_FOREIGN_KEY_DEFINITION;
    }
    else if (type == SqlTokens.SQL_CHECK) {
      b.advanceLexer();
      check_condition(b, l + 1);
      result = SQL_CHECK_CONSTRAINT_DEFINITION;
    }
    else if (type == SqlTokens.SQL_DEFAULT) {
      b.advanceLexer();
      if (!parser(b).parseEvaluableExpression(b, l + 1)) b.error("<expression> expected");
      result = SQL_DEFAULT_CONSTRAINT_DEFINITION;
    }
    else if (type == SqlTokens.SQL_GENERATED || type == SqlTokens.SQL_IDENTITY || type == SqlTokens.SQL_AUTO_INCREMENT ||
             type == SqlTokens.SQL_AUTOINCREMENT) {
      result = generated_clause(b, l + 1);
    }
    else if (type == SqlTokens.SQL_COLLATE) {
      b.advanceLexer();
      refRequired(b, SQL_COLLATION_REFERENCE);
      result = SQL_COLLATE_CLAUSE;
    }
    else if (type == SqlTokens.SQL_COMMENT) {
      b.advanceLexer();
      if (!parser(b).parseStringLiteral(b)) b.error("<string> expected");
      result = SQL_COMMENT_STATEMENT;
    }
    else {
      // Only CONSTRAINT name was read; a node is still made so the name stays in the tree.
      b.error("<constraint> expected");
      result = SQL_CONSTRAINT_NAME_CLAUSE;
    }
    // Deferral may follow any kind of constraint.
    deferrable(b);
    m.done(result);
    // STORED or VIRTUAL follows the generated clause, next to it
    if (result == SQL_COLUMN_GENERATED_CLAUSE && !tok(b, SqlTokens.SQL_STORED)) tok(b, SqlTokens.SQL_VIRTUAL);
    return true;
  }

  static IElementType generated_clause(PsiBuilder b, int l) {
    // A single word makes an identity column.
    if (tok(b, SqlTokens.SQL_AUTO_INCREMENT) || tok(b, SqlTokens.SQL_AUTOINCREMENT)) return SQL_COLUMN_GENERATED_AS_IDENTITY_CLAUSE;
    // IDENTITY with an optional (seed, step), skipped whole.
    if (tok(b, SqlTokens.SQL_IDENTITY)) {
      skipParenthesized(b);
      return SQL_COLUMN_GENERATED_AS_IDENTITY_CLAUSE;
    }
    // Only GENERATED can reach here; it is consumed unchecked.
    b.advanceLexer();
    if (tok(b, SqlTokens.SQL_ALWAYS) || tok(b, SqlTokens.SQL_BY)) tok(b, SqlTokens.SQL_DEFAULT);
    expect(b, SqlTokens.SQL_AS, "AS");
    if (tok(b, SqlTokens.SQL_IDENTITY)) {
      skipParenthesized(b);
      return SQL_COLUMN_GENERATED_AS_IDENTITY_CLAUSE;
    }
    // AS (expression) is a computed column, unlike AS IDENTITY above.
    if (expect(b, SqlTokens.SQL_LEFT_PAREN, "'('")) {
      expressionRequired(b, l);
      expectParen(b);
    }
    return SQL_COLUMN_GENERATED_CLAUSE;
  }

  static void constraint_name(PsiBuilder b) {
    if (tok(b, SqlTokens.SQL_CONSTRAINT)) identifierRequired(b);
  }

  static void check_condition(PsiBuilder b, int l) {
    if (expect(b, SqlTokens.SQL_LEFT_PAREN, "'('")) {
      if (!parser(b).parseEvaluableExpression(b, l + 1)) b.error("<expression> expected");
      expectParen(b);
    }
  }

  /**
   * [NOT] DEFERRABLE [INITIALLY DEFERRED | IMMEDIATE].
   */
  static void deferrable(PsiBuilder b) {
    // NOT needs the look-ahead: alone it may start the NOT NULL of the next constraint.
    if (at(b, SqlTokens.SQL_DEFERRABLE) || at(b, SqlTokens.SQL_NOT) && b.lookAhead(1) == SqlTokens.SQL_DEFERRABLE ||
        at(b, SqlTokens.SQL_INITIALLY)) {
      PsiBuilder.Marker m = b.mark();
      tok(b, SqlTokens.SQL_NOT);
      tok(b, SqlTokens.SQL_DEFERRABLE);
      // After INITIALLY, DEFERRED or IMMEDIATE is required.
      if (tok(b, SqlTokens.SQL_INITIALLY) && !tok(b, SqlTokens.SQL_DEFERRED)) expect(b, SqlTokens.SQL_IMMEDIATE, "DEFERRED or IMMEDIATE");
      m.done(SQL_DEFERRABLE_CLAUSE);
    }
  }

  /**
   * [CONSTRAINT name] PRIMARY KEY (columns) | UNIQUE (columns) | FOREIGN KEY (columns) REFERENCES
   * ... | CHECK (condition).
   */
  public static boolean table_constraint(PsiBuilder b, int l) {
    PsiBuilder.Marker m = b.mark();
    constraint_name(b);
    IElementType result;
    if (tok(b, SqlTokens.SQL_PRIMARY)) {
      expect(b, SqlTokens.SQL_KEY, "KEY");
      column_list(b, l + 1);
      result = SQL_PRIMARY_KEY_DEFINITION;
    }
    else if (tok(b, SqlTokens.SQL_UNIQUE)) {
      if (!tok(b, SqlTokens.SQL_KEY)) tok(b, SqlTokens.SQL_INDEX);
      // An optional index name before the columns, as in UNIQUE KEY name (a, b).
      if (atName(b) && !at(b, SqlTokens.SQL_LEFT_PAREN)) identifier(b);
      column_list(b, l + 1);
      result = SQL_UNIQUE_CONSTRAINT_DEFINITION;
    }
    else if (tok(b, SqlTokens.SQL_FOREIGN)) {
      expect(b, SqlTokens.SQL_KEY, "KEY");
      column_list(b, l + 1);
      if (at(b, SqlTokens.SQL_REFERENCES)) references_clause(b, l + 1);
      else b.error("REFERENCES expected");
      result = SQL_FOREIGN_KEY_DEFINITION;
    }
    else if (tok(b, SqlTokens.SQL_CHECK)) {
      check_condition(b, l + 1);
      result = SQL_CHECK_CONSTRAINT_DEFINITION;
    }
    else {
      // Only CONSTRAINT name was read: the marker is dropped, but true keeps the caller's list
      // going after the error.
      b.error("PRIMARY KEY, UNIQUE, FOREIGN KEY or CHECK expected");
      m.drop();
      return true;
    }
    deferrable(b);
    m.done(result);
    return true;
  }

  /**
   * (column, ...) of a key: references to the columns of the table being defined.
   */
  static boolean column_list(PsiBuilder b, int l) {
    // Without '(' the error is given and nothing is consumed.
    if (!at(b, SqlTokens.SQL_LEFT_PAREN)) {
      b.error("'(' expected");
      return false;
    }
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    // The references get their own list node inside the column-list node; ASC or DESC after a
    // column stays inside it.
    PsiBuilder.Marker list = b.mark();
    do {
      // A missing reference ends the list; refRequired gives the error.
      if (!refRequired(b, SQL_COLUMN_SHORT_REFERENCE)) break;
      if (!tok(b, SqlTokens.SQL_ASC)) tok(b, SqlTokens.SQL_DESC);
    }
    while (tok(b, SqlTokens.SQL_COMMA));
    list.done(SQL_REFERENCE_LIST);
    expectParen(b);
    m.done(SQL_TABLE_COLUMN_LIST);
    return true;
  }

  /**
   * REFERENCES table [(columns)] [MATCH ...] [ON DELETE action] [ON UPDATE action].
   */
  static void references_clause(PsiBuilder b, int l) {
    PsiBuilder.Marker m = b.mark();
    // REFERENCES itself, consumed unchecked: every caller calls this only at that word.
    b.advanceLexer();
    PsiBuilder.Marker target = b.mark();
    refRequired(b, SQL_TABLE_REFERENCE);
    if (at(b, SqlTokens.SQL_LEFT_PAREN)) {
      b.advanceLexer();
      PsiBuilder.Marker list = b.mark();
      refList(b, SQL_COLUMN_REFERENCE);
      list.done(SQL_REFERENCE_LIST);
      expectParen(b);
    }
    // The target table and its columns share one column-list node.
    target.done(SQL_TABLE_COLUMN_LIST);
    if (tok(b, SqlTokens.SQL_MATCH)) {
      if (!tok(b, SqlTokens.SQL_FULL) && !word(b, "PARTIAL")) word(b, "SIMPLE");
    }
    // ON DELETE and ON UPDATE may come in either order and repeat; the look-ahead leaves an ON of
    // any other clause alone.
    while (at(b, SqlTokens.SQL_ON) && (b.lookAhead(1) == SqlTokens.SQL_DELETE || b.lookAhead(1) == SqlTokens.SQL_UPDATE)) {
      PsiBuilder.Marker action = b.mark();
      b.advanceLexer();
      b.advanceLexer();
      if (tok(b, SqlTokens.SQL_SET)) {
        if (!tok(b, SqlTokens.SQL_NULL)) expect(b, SqlTokens.SQL_DEFAULT, "NULL or DEFAULT");
      }
      else if (tok(b, SqlTokens.SQL_NO)) {
        expect(b, SqlTokens.SQL_ACTION, "ACTION");
      }
      else if (!tok(b, SqlTokens.SQL_CASCADE) && !tok(b, SqlTokens.SQL_RESTRICT)) {
        b.error("CASCADE, RESTRICT, SET NULL, SET DEFAULT or NO ACTION expected");
      }
      action.done(SQL_REFERENTIAL_ACTION_CLAUSE);
    }
    m.done(SQL_FOREIGN_KEY_REFERENCES_CLAUSE);
  }

  /**
   * VIEW name [(columns)] AS query [WITH CHECK OPTION].
   */
  static IElementType create_view(PsiBuilder b, int l) {
    b.advanceLexer();
    if_not_exists(b);
    refRequired(b, SQL_VIEW_REFERENCE);
    // Column aliases, then options up to AS are skipped, parentheses whole.
    SqlDmlParsing.column_alias_list(b, l + 1);
    while (!at(b, SqlTokens.SQL_AS) && !b.eof() && !parser(b).getLanguage().getStatementSeparators().contains(b.getTokenType())) {
      if (at(b, SqlTokens.SQL_LEFT_PAREN)) skipParenthesized(b);
      else b.advanceLexer();
    }
    if (expect(b, SqlTokens.SQL_AS, "AS")) {
      if (!SqlDmlParsing.top_query_expression(b, l + 1)) b.error("<query> expected");
    }
    // WITH [CASCADED | LOCAL] CHECK OPTION.
    if (tok(b, SqlTokens.SQL_WITH)) {
      if (!tok(b, SqlTokens.SQL_CASCADED)) tok(b, SqlTokens.SQL_LOCAL);
      expect(b, SqlTokens.SQL_CHECK, "CHECK");
      expect(b, SqlTokens.SQL_OPTION, "OPTION");
    }
    return SQL_CREATE_VIEW_STATEMENT;
  }

  /**
   * INDEX [IF NOT EXISTS] name ON table (columns).
   */
  static IElementType create_index(PsiBuilder b, int l) {
    b.advanceLexer();
    // CONCURRENTLY comes before IF NOT EXISTS.
    tok(b, SqlTokens.SQL_CONCURRENTLY);
    if_not_exists(b);
    // The name is optional: when ON comes at once, the index has none.
    if (!at(b, SqlTokens.SQL_ON)) refRequired(b, SQL_INDEX_REFERENCE);
    if (expect(b, SqlTokens.SQL_ON, "ON")) {
      tok(b, SqlTokens.SQL_ONLY);
      PsiBuilder.Marker target = b.mark();
      refRequired(b, SQL_TABLE_REFERENCE);
      if (tok(b, SqlTokens.SQL_USING)) identifier(b);
      if (expect(b, SqlTokens.SQL_LEFT_PAREN, "'('")) {
        PsiBuilder.Marker list = b.mark();
        do {
          // An element is an expression when it starts with '(' or with no name, or looks like a
          // call such as lower(name); otherwise it is a column reference.
          if (at(b, SqlTokens.SQL_LEFT_PAREN) || !atName(b) || SqlExpressionParsing.isCallAhead(b)) {
            if (!expression(b, l)) break;
          }
          else if (!ref(b, SQL_COLUMN_REFERENCE)) {
            break;
          }
          if (!tok(b, SqlTokens.SQL_ASC)) tok(b, SqlTokens.SQL_DESC);
          // NULLS FIRST or NULLS LAST.
          if (tok(b, SqlTokens.SQL_NULLS) && !tok(b, SqlTokens.SQL_FIRST)) tok(b, SqlTokens.SQL_LAST);
        }
        while (tok(b, SqlTokens.SQL_COMMA));
        list.done(SQL_REFERENCE_LIST);
        expectParen(b);
      }
      target.done(SQL_TABLE_COLUMN_LIST);
    }
    // Options are skipped only up to WHERE, so a partial index's condition is still parsed.
    table_options_until_where(b);
    SqlDmlParsing.where_clause(b, l + 1);
    return SQL_CREATE_INDEX_STATEMENT;
  }

  private static void table_options_until_where(PsiBuilder b) {
    while (!b.eof() && !at(b, SqlTokens.SQL_WHERE) && !parser(b).getLanguage().getStatementSeparators().contains(b.getTokenType())) {
      if (at(b, SqlTokens.SQL_LEFT_PAREN)) skipParenthesized(b);
      else b.advanceLexer();
    }
  }

  /**
   * A kind followed by [IF NOT EXISTS] name and options the grammar does not model.
   */
  static IElementType create_simple(PsiBuilder b, int l, IElementType statement, SqlReferenceElementType refType) {
    b.advanceLexer();
    if_not_exists(b);
    // CREATE SCHEMA AUTHORIZATION user names the owner in place of a schema name.
    if (statement == SQL_CREATE_SCHEMA_STATEMENT && at(b, SqlTokens.SQL_AUTHORIZATION)) {
      b.advanceLexer();
      refRequired(b, SQL_USER_REFERENCE);
    }
    else {
      refRequired(b, refType);
    }
    // Everything after the name is skipped.
    skipToStatementEnd(b);
    return statement;
  }

  /**
   * SYNONYM name FOR target.
   */
  static IElementType create_synonym(PsiBuilder b, int l) {
    b.advanceLexer();
    refRequired(b, SQL_SYNONYM_REFERENCE);
    if (expect(b, SqlTokens.SQL_FOR, "FOR")) refRequired(b, SQL_REFERENCE);
    return SQL_CREATE_SYNONYM_STATEMENT;
  }

  /**
   * FUNCTION | PROCEDURE name (parameters) [RETURNS type] characteristics body.
   */
  static IElementType create_routine(PsiBuilder b, int l, IElementType statement, SqlReferenceElementType refType) {
    b.advanceLexer();
    if_not_exists(b);
    refRequired(b, refType);
    parameter_list(b, l + 1);
    if (at(b, SqlTokens.SQL_RETURNS)) {
      PsiBuilder.Marker returns = b.mark();
      b.advanceLexer();
      // RETURNS TABLE (...) is skipped whole; otherwise an optional SETOF, then a required type.
      if (at(b, SqlTokens.SQL_TABLE) && b.lookAhead(1) == SqlTokens.SQL_LEFT_PAREN) {
        b.advanceLexer();
        skipParenthesized(b);
      }
      else {
        tok(b, SqlTokens.SQL_SETOF);
        dataTypeRequired(b, l);
      }
      returns.done(SQL_RETURNS_CLAUSE);
    }
    routine_body(b, l + 1);
    return statement;
  }

  /**
   * (parameter, ...): [IN | OUT | INOUT] [name] type [DEFAULT value].
   */
  public static boolean parameter_list(PsiBuilder b, int l) {
    if (!at(b, SqlTokens.SQL_LEFT_PAREN)) return false;
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    if (!at(b, SqlTokens.SQL_RIGHT_PAREN)) {
      do {
        PsiBuilder.Marker p = b.mark();
        // IN, IN OUT, OUT or INOUT, each optional.
        if (!tok(b, SqlTokens.SQL_IN)) {
          if (!tok(b, SqlTokens.SQL_OUT)) tok(b, SqlTokens.SQL_INOUT);
        }
        else {
          tok(b, SqlTokens.SQL_OUT);
        }
        tok(b, SqlTokens.SQL_VARIADIC);
        // The first name is the parameter's name only when something other than , ) ( or . follows
        // and it is no type word: in (a int) a is the name; in (int), (varchar(10)) and (s.t) the
        // text is the type.
        boolean named = atName(b) && b.lookAhead(1) != SqlTokens.SQL_COMMA && b.lookAhead(1) != SqlTokens.SQL_RIGHT_PAREN &&
                        b.lookAhead(1) != SqlTokens.SQL_LEFT_PAREN && b.lookAhead(1) != SqlTokens.SQL_PERIOD &&
                        !TYPE_KEYWORDS.contains(b.getTokenType());
        if (named) identifier(b);
        // Dropped before the error, so no empty parameter node is left.
        if (!dataType(b, l)) {
          p.drop();
          b.error("<parameter> expected");
          break;
        }
        // A default written as DEFAULT value or = value.
        if (tok(b, SqlTokens.SQL_DEFAULT) || tok(b, SqlTokens.SQL_OP_EQ)) expressionRequired(b, l);
        p.done(SQL_PARAMETER_DEFINITION);
      }
      while (tok(b, SqlTokens.SQL_COMMA));
    }
    expectParen(b);
    m.done(SQL_PARAMETER_LIST);
    return true;
  }

  /**
   * The characteristics and the body of a routine: LANGUAGE x, AS 'code' | $$code$$, or
   * BEGIN ... END, or one statement (RETURN value).
   */
  static void routine_body(PsiBuilder b, int l) {
    // Clauses in any order until the statement ends; every pass consumes at least one token, so
    // the loop ends.
    while (!b.eof() && !parser(b).getLanguage().getStatementSeparators().contains(b.getTokenType())) {
      if (at(b, SqlTokens.SQL_LANGUAGE)) {
        PsiBuilder.Marker lang = b.mark();
        b.advanceLexer();
        if (!identifier(b) && !parser(b).parseStringLiteral(b)) b.error("<language> expected");
        lang.done(SQL_LANGUAGE_CLAUSE);
      }
      else if (at(b, SqlTokens.SQL_AS)) {
        PsiBuilder.Marker body = b.mark();
        b.advanceLexer();
        // AS takes a string or a BEGIN block; more strings may follow after commas, as in AS
        // 'file', 'symbol'.
        if (!parser(b).parseStringLiteral(b)) {
          if (at(b, SqlTokens.SQL_BEGIN)) SqlGeneratedParser.block_statement(b, l + 1);
          else b.error("<routine body> expected");
        }
        else {
          while (tok(b, SqlTokens.SQL_COMMA)) parser(b).parseStringLiteral(b);
        }
        body.done(SQL_AS_BODY_CLAUSE);
      }
      else if (at(b, SqlTokens.SQL_BEGIN)) {
        // A BEGIN or RETURN is the body itself and ends the routine.
        SqlGeneratedParser.block_statement(b, l + 1);
        break;
      }
      else if (at(b, SqlTokens.SQL_RETURN)) {
        SqlGeneratedParser.return_statement(b, l + 1);
        break;
      }
      else {
        // Any other token, or a parenthesized group, is one characteristic node, so unknown
        // options do not stop the loop.
        PsiBuilder.Marker characteristic = b.mark();
        if (at(b, SqlTokens.SQL_LEFT_PAREN)) skipParenthesized(b);
        else b.advanceLexer();
        characteristic.done(SQL_ROUTINE_CHARACTERISTIC);
      }
    }
  }

  /**
   * TRIGGER name BEFORE | AFTER | INSTEAD OF events ON table [FOR EACH ROW] [WHEN (...)] body.
   */
  static IElementType create_trigger(PsiBuilder b, int l) {
    b.advanceLexer();
    if_not_exists(b);
    refRequired(b, SQL_TRIGGER_REFERENCE);
    // Without a time the marker is dropped and an error given, and the events are still read.
    PsiBuilder.Marker time = b.mark();
    if (tok(b, SqlTokens.SQL_BEFORE) || tok(b, SqlTokens.SQL_AFTER)) {
      time.done(SQL_TRIGGER_TIME_CLAUSE);
    }
    else if (tok(b, SqlTokens.SQL_INSTEAD)) {
      expect(b, SqlTokens.SQL_OF, "OF");
      time.done(SQL_TRIGGER_TIME_CLAUSE);
    }
    else {
      time.drop();
      b.error("BEFORE, AFTER or INSTEAD OF expected");
    }
    PsiBuilder.Marker events = b.mark();
    // Events are joined by OR or a comma; UPDATE OF a, b names columns.
    do {
      if (tok(b, SqlTokens.SQL_UPDATE)) {
        if (tok(b, SqlTokens.SQL_OF)) refList(b, SQL_COLUMN_REFERENCE);
      }
      else if (!tok(b, SqlTokens.SQL_INSERT) && !tok(b, SqlTokens.SQL_DELETE) && !tok(b, SqlTokens.SQL_TRUNCATE)) {
        b.error("INSERT, UPDATE or DELETE expected");
        break;
      }
    }
    while (tok(b, SqlTokens.SQL_OR) || tok(b, SqlTokens.SQL_COMMA));
    events.done(SQL_TRIGGER_EVENT_CLAUSE);
    if (at(b, SqlTokens.SQL_ON)) {
      PsiBuilder.Marker on = b.mark();
      b.advanceLexer();
      refRequired(b, SQL_TABLE_REFERENCE);
      on.done(SQL_ON_TARGET_CLAUSE);
    }
    else {
      b.error("ON expected");
    }
    if (at(b, SqlTokens.SQL_REFERENCING)) {
      PsiBuilder.Marker referencing = b.mark();
      b.advanceLexer();
      // OLD or NEW, optional ROW or TABLE, optional AS, then a name; repeated.
      while ((at(b, SqlTokens.SQL_OLD) || at(b, SqlTokens.SQL_NEW))) {
        b.advanceLexer();
        if (!tok(b, SqlTokens.SQL_ROW)) tok(b, SqlTokens.SQL_TABLE);
        tok(b, SqlTokens.SQL_AS);
        identifierRequired(b);
      }
      referencing.done(SQL_TRIGGER_REFERENCING_CLAUSE);
    }
    if (at(b, SqlTokens.SQL_FOR)) {
      PsiBuilder.Marker scope = b.mark();
      b.advanceLexer();
      tok(b, SqlTokens.SQL_EACH);
      if (!tok(b, SqlTokens.SQL_ROW)) expect(b, SqlTokens.SQL_STATEMENT, "ROW or STATEMENT");
      scope.done(SQL_TRIGGER_SCOPE_CLAUSE);
    }
    if (at(b, SqlTokens.SQL_WHEN)) {
      PsiBuilder.Marker when = b.mark();
      b.advanceLexer();
      SqlExpressionParsing.parenthesized_expression(b, l + 1);
      when.done(SQL_TRIGGER_WHEN_CLAUSE);
    }
    if (at(b, SqlTokens.SQL_EXECUTE)) {
      b.advanceLexer();
      if (!tok(b, SqlTokens.SQL_PROCEDURE)) tok(b, SqlTokens.SQL_FUNCTION);
      PsiBuilder.Marker call = b.mark();
      if (parser(b).parseFunctionCall(b, l + 1)) call.drop();
      else call.drop();
    }
    else if (at(b, SqlTokens.SQL_BEGIN)) {
      SqlGeneratedParser.block_statement(b, l + 1);
    }
    else if (!b.eof() && !parser(b).getLanguage().getStatementSeparators().contains(b.getTokenType())) {
      if (!parser(b).parseSqlStatement(b, l + 1)) b.error("<statement> expected");
    }
    return SQL_CREATE_TRIGGER_STATEMENT;
  }

  /**
   * TYPE name AS (attributes) | AS ENUM (...) | AS type | (options).
   */
  static IElementType create_type(PsiBuilder b, int l) {
    b.advanceLexer();
    refRequired(b, SQL_TYPE_REFERENCE);
    // AS or IS, then ENUM (...), (attributes), or a type; text matching none of these is skipped.
    if (tok(b, SqlTokens.SQL_AS) || tok(b, SqlTokens.SQL_IS)) {
      if (at(b, SqlTokens.SQL_ENUM)) {
        b.advanceLexer();
        SqlExpressionParsing.parenthesized_expression(b, l + 1);
      }
      else if (at(b, SqlTokens.SQL_LEFT_PAREN)) {
        attribute_list(b, l + 1);
      }
      else if (!dataType(b, l)) {
        skipToStatementEnd(b);
      }
    }
    else if (at(b, SqlTokens.SQL_LEFT_PAREN)) {
      skipParenthesized(b);
    }
    // Skipping always runs, so options after any form are covered.
    skipToStatementEnd(b);
    return SQL_CREATE_TYPE_STATEMENT;
  }

  static void attribute_list(PsiBuilder b, int l) {
    // Called only at '(', which is consumed unchecked.
    b.advanceLexer();
    if (!at(b, SqlTokens.SQL_RIGHT_PAREN)) {
      do {
        PsiBuilder.Marker attribute = b.mark();
        // Dropped before the break, so no empty attribute node is left.
        if (!identifierRequired(b)) {
          attribute.drop();
          break;
        }
        dataTypeRequired(b, l);
        attribute.done(SQL_OBJECT_ATTRIBUTE_DEFINITION);
      }
      while (tok(b, SqlTokens.SQL_COMMA));
    }
    expectParen(b);
  }

  /**
   * DOMAIN name [AS] type [DEFAULT ...] [constraints].
   */
  static IElementType create_domain(PsiBuilder b, int l) {
    b.advanceLexer();
    refRequired(b, SQL_DOMAIN_REFERENCE);
    tok(b, SqlTokens.SQL_AS);
    dataTypeRequired(b, l);
    // Constraints as on a column; nothing after them is skipped.
    while (column_constraint(b, l + 1)) {
      // constraints one after another
    }
    return SQL_CREATE_DOMAIN_STATEMENT;
  }

  // ALTER

  /**
   * ALTER TABLE name instruction, ...; ALTER of other kinds with their options.
   */
  public static boolean alter_statement(PsiBuilder b, int l) {
    if (!at(b, SqlTokens.SQL_ALTER)) return false;
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    IElementType kind = b.getTokenType();
    // Only ALTER TABLE has its instructions parsed; other kinds just know RENAME TO.
    if (kind == SqlTokens.SQL_TABLE) {
      b.advanceLexer();
      if_exists(b);
      tok(b, SqlTokens.SQL_ONLY);
      refRequired(b, SQL_TABLE_REFERENCE);
      // At least one instruction; alter_table_instruction returns false only at a comma, a
      // separator or the end.
      do {
        if (!alter_table_instruction(b, l + 1)) {
          b.error("<alter instruction> expected");
          break;
        }
      }
      while (tok(b, SqlTokens.SQL_COMMA));
      m.done(SQL_ALTER_TABLE_STATEMENT);
      return true;
    }
    IElementType result;
    SqlReferenceElementType refType;
    if (kind == SqlTokens.SQL_VIEW) {
      result = SQL_ALTER_VIEW_STATEMENT;
      refType = SQL_VIEW_REFERENCE;
    }
    else if (kind == SqlTokens.SQL_INDEX) {
      result = SQL_ALTER_INDEX_STATEMENT;
      refType = SQL_INDEX_REFERENCE;
    }
    else if (kind == SqlTokens.SQL_SEQUENCE) {
      result = SQL_ALTER_SEQUENCE_STATEMENT;
      refType = SQL_SEQUENCE_REFERENCE;
    }
    else if (kind == SqlTokens.SQL_SCHEMA) {
      result = SQL_ALTER_SCHEMA_STATEMENT;
      refType = SQL_SCHEMA_REFERENCE;
    }
    else if (kind == SqlTokens.SQL_FUNCTION) {
      result = SQL_ALTER_FUNCTION_STATEMENT;
      refType = SQL_FUNCTION_REFERENCE;
    }
    else if (kind == SqlTokens.SQL_PROCEDURE) {
      result = SQL_ALTER_PROCEDURE_STATEMENT;
      refType = SQL_PROCEDURE_REFERENCE;
    }
    else {
      result = SQL_ALTER_STATEMENT;
      refType = SQL_REFERENCE;
    }
    // kind is null only at the end of input; an unknown kind word is still consumed, so ALTER USER
    // x parses as a generic ALTER with a reference.
    if (kind != null && !b.eof()) b.advanceLexer();
    if_exists(b);
    refRequired(b, refType);
    // A function or procedure name may be followed by its parameter types.
    if (result == SQL_ALTER_FUNCTION_STATEMENT || result == SQL_ALTER_PROCEDURE_STATEMENT) parameter_list(b, l + 1);
    PsiBuilder.Marker instruction = b.mark();
    if (rename_to(b)) {
      instruction.done(SQL_ALTER_INSTRUCTION);
    }
    else {
      instruction.drop();
    }
    skipToStatementEnd(b);
    m.done(result);
    return true;
  }

  static boolean rename_to(PsiBuilder b) {
    // Both words are checked first, so RENAME COLUMN a TO b is left to the caller.
    if (!at(b, SqlTokens.SQL_RENAME) || b.lookAhead(1) != SqlTokens.SQL_TO) return false;
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    b.advanceLexer();
    identifierRequired(b);
    m.done(SQL_RENAME_TO_CLAUSE);
    return true;
  }

  /**
   * ADD [COLUMN] column | ADD constraint | DROP [COLUMN] name | DROP CONSTRAINT name | ALTER
   * [COLUMN] name ... | RENAME [COLUMN] a TO b | RENAME TO name.
   */
  public static boolean alter_table_instruction(PsiBuilder b, int l) {
    PsiBuilder.Marker m = b.mark();
    if (tok(b, SqlTokens.SQL_ADD)) {
      // A constraint word makes a table constraint; otherwise an optional COLUMN and IF NOT EXISTS
      // precede a column definition.
      if (at(b, SqlTokens.SQL_CONSTRAINT) || at(b, SqlTokens.SQL_PRIMARY) || at(b, SqlTokens.SQL_FOREIGN) || at(b, SqlTokens.SQL_CHECK) ||
          at(b, SqlTokens.SQL_UNIQUE)) {
        table_constraint(b, l + 1);
      }
      else {
        tok(b, SqlTokens.SQL_COLUMN);
        if_not_exists(b);
        if (!column_definition(b, l + 1)) b.error("<column definition> expected");
      }
    }
    else if (tok(b, SqlTokens.SQL_DROP)) {
      if (tok(b, SqlTokens.SQL_CONSTRAINT)) {
        if_exists(b);
        refRequired(b, SQL_CONSTRAINT_REFERENCE);
      }
      else if (at(b, SqlTokens.SQL_PRIMARY)) {
        b.advanceLexer();
        expect(b, SqlTokens.SQL_KEY, "KEY");
      }
      else {
        tok(b, SqlTokens.SQL_COLUMN);
        if_exists(b);
        refRequired(b, SQL_COLUMN_REFERENCE);
      }
      // CASCADE or RESTRICT may follow any DROP.
      if (!tok(b, SqlTokens.SQL_CASCADE)) tok(b, SqlTokens.SQL_RESTRICT);
    }
    else if (at(b, SqlTokens.SQL_ALTER) || at(b, SqlTokens.SQL_MODIFY)) {
      b.advanceLexer();
      tok(b, SqlTokens.SQL_COLUMN);
      refRequired(b, SQL_COLUMN_REFERENCE);
      if (tok(b, SqlTokens.SQL_SET)) {
        if (tok(b, SqlTokens.SQL_DEFAULT)) expressionRequired(b, l);
        else if (tok(b, SqlTokens.SQL_NOT)) expect(b, SqlTokens.SQL_NULL, "NULL");
        else if (tok(b, SqlTokens.SQL_DATA)) {
          expect(b, SqlTokens.SQL_TYPE, "TYPE");
          dataTypeRequired(b, l);
        }
        else skipToInstructionEnd(b);
      }
      else if (tok(b, SqlTokens.SQL_DROP)) {
        // DROP DEFAULT, or DROP NOT NULL.
        if (!tok(b, SqlTokens.SQL_DEFAULT) && tok(b, SqlTokens.SQL_NOT)) expect(b, SqlTokens.SQL_NULL, "NULL");
      }
      else if (tok(b, SqlTokens.SQL_TYPE)) {
        dataTypeRequired(b, l);
        skipToInstructionEnd(b);
      }
      else {
        // A bare type with its constraints; the rest up to the comma is skipped.
        if (dataType(b, l)) {
          while (column_constraint(b, l + 1)) {
            // constraints one after another
          }
        }
        skipToInstructionEnd(b);
      }
    }
    else if (at(b, SqlTokens.SQL_RENAME)) {
      // RENAME TO renames the table; otherwise RENAME [COLUMN | CONSTRAINT] a TO b.
      if (!rename_to(b)) {
        b.advanceLexer();
        if (tok(b, SqlTokens.SQL_CONSTRAINT)) refRequired(b, SQL_CONSTRAINT_REFERENCE);
        else {
          tok(b, SqlTokens.SQL_COLUMN);
          refRequired(b, SQL_COLUMN_REFERENCE);
        }
        expect(b, SqlTokens.SQL_TO, "TO");
        identifierRequired(b);
      }
    }
    else if (!b.eof() && !at(b, SqlTokens.SQL_COMMA) && !parser(b).getLanguage().getStatementSeparators().contains(b.getTokenType())) {
      skipToInstructionEnd(b);
    }
    else {
      // Nothing to read: false, so the caller reports the missing instruction.
      m.drop();
      return false;
    }
    m.done(SQL_ALTER_INSTRUCTION);
    return true;
  }

  private static void skipToInstructionEnd(PsiBuilder b) {
    // Stops at a comma so the next instruction is read; commas inside parentheses, as in
    // numeric(10, 2), are skipped with them.
    while (!b.eof() && !at(b, SqlTokens.SQL_COMMA) && !parser(b).getLanguage().getStatementSeparators().contains(b.getTokenType())) {
      if (at(b, SqlTokens.SQL_LEFT_PAREN)) skipParenthesized(b);
      else b.advanceLexer();
    }
  }

  // DROP

  /**
   * DROP kind [IF EXISTS] names [CASCADE | RESTRICT].
   */
  public static boolean drop_statement(PsiBuilder b, int l) {
    if (!at(b, SqlTokens.SQL_DROP)) return false;
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    // TEMPORARY and MATERIALIZED are optional before the kind.
    tok(b, SqlTokens.SQL_TEMPORARY);
    tok(b, SqlTokens.SQL_MATERIALIZED);
    IElementType kind = b.getTokenType();
    // Kinds without their own node, USER, ROLE, SYNONYM and DOMAIN, keep the generic DROP node but
    // get a typed reference.
    IElementType result = SQL_DROP_STATEMENT;
    SqlReferenceElementType refType = SQL_REFERENCE;
    if (kind == SqlTokens.SQL_TABLE) {
      result = SQL_DROP_TABLE_STATEMENT;
      refType = SQL_TABLE_REFERENCE;
    }
    else if (kind == SqlTokens.SQL_VIEW) {
      result = SQL_DROP_VIEW_STATEMENT;
      refType = SQL_VIEW_REFERENCE;
    }
    else if (kind == SqlTokens.SQL_INDEX) {
      result = SQL_DROP_INDEX_STATEMENT;
      refType = SQL_INDEX_REFERENCE;
    }
    else if (kind == SqlTokens.SQL_SCHEMA) {
      result = SQL_DROP_SCHEMA_STATEMENT;
      refType = SQL_SCHEMA_REFERENCE;
    }
    else if (kind == SqlTokens.SQL_DATABASE) {
      result = SQL_DROP_DATABASE_STATEMENT;
      refType = SQL_DATABASE_REFERENCE;
    }
    else if (kind == SqlTokens.SQL_SEQUENCE) {
      result = SQL_DROP_SEQUENCE_STATEMENT;
      refType = SQL_SEQUENCE_REFERENCE;
    }
    else if (kind == SqlTokens.SQL_FUNCTION) {
      result = SQL_DROP_FUNCTION_STATEMENT;
      refType = SQL_FUNCTION_REFERENCE;
    }
    else if (kind == SqlTokens.SQL_PROCEDURE) {
      result = SQL_DROP_PROCEDURE_STATEMENT;
      refType = SQL_PROCEDURE_REFERENCE;
    }
    else if (kind == SqlTokens.SQL_TRIGGER) {
      result = SQL_DROP_TRIGGER_STATEMENT;
      refType = SQL_TRIGGER_REFERENCE;
    }
    else if (kind == SqlTokens.SQL_TYPE) {
      result = SQL_DROP_TYPE_STATEMENT;
      refType = SQL_TYPE_REFERENCE;
    }
    else if (kind == SqlTokens.SQL_USER) {
      refType = SQL_USER_REFERENCE;
    }
    else if (kind == SqlTokens.SQL_ROLE) {
      refType = SQL_ROLE_REFERENCE;
    }
    else if (kind == SqlTokens.SQL_SYNONYM) {
      refType = SQL_SYNONYM_REFERENCE;
    }
    else if (kind == SqlTokens.SQL_DOMAIN) {
      refType = SQL_DOMAIN_REFERENCE;
    }
    // An unknown kind word is consumed too; kind is null only at the end of input.
    if (kind != null) b.advanceLexer();
    if_exists(b);
    do {
      if (!refRequired(b, refType)) break;
      // Each function or procedure name may have its (parameter types).
      if (refType == SQL_FUNCTION_REFERENCE || refType == SQL_PROCEDURE_REFERENCE) skipParenthesized(b);
    }
    while (tok(b, SqlTokens.SQL_COMMA));
    // ON table, as in DROP INDEX i ON t or DROP TRIGGER tr ON t.
    if (tok(b, SqlTokens.SQL_ON)) refRequired(b, SQL_TABLE_REFERENCE);
    if (!tok(b, SqlTokens.SQL_CASCADE)) tok(b, SqlTokens.SQL_RESTRICT);
    m.done(result);
    return true;
  }
}
