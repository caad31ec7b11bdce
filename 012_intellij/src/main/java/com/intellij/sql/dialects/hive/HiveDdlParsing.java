package com.intellij.sql.dialects.hive;

import com.intellij.lang.PsiBuilder;
import com.intellij.sql.dialects.common.SqlDdlParsing;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlTokens;

/**
 * The definitions of HiveQL: its complex data types (ARRAY&lt;t&gt;, MAP&lt;k, v&gt;, STRUCT&lt;name: t, ...&gt;,
 * UNIONTYPE&lt;t, ...&gt;), its columns (with COMMENT) and the partition columns of a table; the rest is the common
 * grammar's.
 */
public class HiveDdlParsing extends SqlDdlParsing {
  protected HiveDdlParsing() {
  }

  /**
   * A data type: a complex one with its parameters in angle brackets, else a common one.
   */
  public static boolean type_element(PsiBuilder b, int l) {
    boolean complex = at(b, HiveTypes.HIVE_ARRAY) || at(b, HiveTypes.HIVE_MAP) || at(b, HiveTypes.HIVE_STRUCT) ||
                      at(b, HiveTypes.HIVE_UNIONTYPE);
    // A complex type name opens a parameter list only when '<' comes right after it. A bare MAP or
    // ARRAY goes to the common rule.
    if (!complex || b.lookAhead(1) != SqlTokens.SQL_OP_LT) return SqlDdlParsing.type_element(b, l);
    PsiBuilder.Marker m = b.mark();
    boolean struct = at(b, HiveTypes.HIVE_STRUCT);
    b.advanceLexer();
    // This marker starts at '<', so the parameter-list node includes the brackets.
    PsiBuilder.Marker parameters = b.mark();
    b.advanceLexer();
    do {
      // STRUCT fields have the form name ':' type [COMMENT] and each is marked as a column
      // definition. The other complex types take a bare list of types.
      if (struct) {
        PsiBuilder.Marker field = b.mark();
        if (!identifierRequired(b)) {
          // A missing field name ends the list, but the '>' is still expected below.
          field.drop();
          break;
        }
        expect(b, SqlTokens.SQL_COLON, "':'");
        dataTypeRequired(b, l);
        comment(b);
        field.done(SqlCompositeElementTypes.SQL_COLUMN_DEFINITION);
      }
      else if (!dataTypeRequired(b, l)) {
        break;
      }
    }
    while (tok(b, SqlTokens.SQL_COMMA));
    // Both markers are closed even when '>' is missing, so a broken type still yields a type
    // element and returns true.
    expect(b, SqlTokens.SQL_OP_GT, "'>'");
    parameters.done(SqlCompositeElementTypes.SQL_TYPE_PARAMETER_LIST);
    m.done(SqlCompositeElementTypes.SQL_TYPE_ELEMENT);
    return true;
  }

  /**
   * name type [constraints] [COMMENT 'text'].
   */
  public static boolean column_definition(PsiBuilder b, int l) {
    PsiBuilder.Marker m = b.mark();
    // Nothing is consumed and false is returned when the next token cannot start a column name.
    if (!atName(b) || !identifier(b)) {
      m.drop();
      return false;
    }
    dataTypeRequired(b, l);
    // Constraints and COMMENT may come in any order and may repeat. The loop stops at the first
    // token that neither rule reads.
    while (column_constraint(b, l + 1) || comment(b)) {
      // constraints and the comment one after another
    }
    m.done(SqlCompositeElementTypes.SQL_COLUMN_DEFINITION);
    return true;
  }

  /**
   * A column definition or a table constraint (with Hive's DISABLE NOVALIDATE... after it).
   */
  public static boolean table_element(PsiBuilder b, int l) {
    if (at(b, SqlTokens.SQL_CONSTRAINT) || at(b, SqlTokens.SQL_PRIMARY) || at(b, SqlTokens.SQL_FOREIGN) || at(b, SqlTokens.SQL_UNIQUE) ||
        at(b, SqlTokens.SQL_CHECK)) {
      // The result is ignored. Whatever the common rule leaves of Hive's trailing options (DISABLE
      // NOVALIDATE...) is skipped token by token, up to ',', ')' or a statement separator.
      SqlDdlParsing.table_element(b, l);
      while (!b.eof() && !at(b, SqlTokens.SQL_COMMA) && !at(b, SqlTokens.SQL_RIGHT_PAREN) &&
             !parser(b).getLanguage().getStatementSeparators().contains(b.getTokenType())) {
        b.advanceLexer();
      }
      // Always true once a constraint keyword was seen, so the caller's comma loop keeps going.
      return true;
    }
    return column_definition(b, l);
  }

  /**
   * COMMENT 'text' of a column or a table.
   */
  static boolean comment(PsiBuilder b) {
    if (!at(b, SqlTokens.SQL_COMMENT)) return false;
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    // A missing string is reported, but the clause is still marked and true is returned, because
    // COMMENT was already consumed.
    if (!parser(b).parseStringLiteral(b)) b.error("<string> expected");
    m.done(HiveTypes.HIVE_COMMENT_CLAUSE);
    return true;
  }

  /**
   * [TEMPORARY] [EXTERNAL] TABLE [IF NOT EXISTS] name [(columns)] [COMMENT 'text'] [PARTITIONED BY (columns)]
   * [storage: CLUSTERED BY, ROW FORMAT, STORED AS, LOCATION, TBLPROPERTIES, ...] [AS query] | LIKE table: the
   * modifiers are read by the caller.
   */
  static boolean create_table(PsiBuilder b, int l) {
    // Consumes TABLE. The modifiers before it were already read by the caller.
    b.advanceLexer();
    if (at(b, SqlTokens.SQL_IF)) {
      b.advanceLexer();
      expect(b, SqlTokens.SQL_NOT, "NOT");
      expect(b, SqlTokens.SQL_EXISTS, "EXISTS");
    }
    refRequired(b, SqlCompositeElementTypes.SQL_TABLE_REFERENCE);
    if (at(b, SqlTokens.SQL_LEFT_PAREN)) {
      b.advanceLexer();
      do {
        if (!table_element(b, l + 1)) {
          b.error("<column definition> or <table constraint> expected");
          break;
        }
      }
      while (tok(b, SqlTokens.SQL_COMMA));
      expectParen(b);
    }
    else if (at(b, SqlTokens.SQL_LIKE)) {
      PsiBuilder.Marker like = b.mark();
      b.advanceLexer();
      refRequired(b, SqlCompositeElementTypes.SQL_TABLE_REFERENCE);
      like.done(SqlCompositeElementTypes.SQL_LIKE_TABLE_CLAUSE);
    }
    // Reads the remaining clauses in any order, up to the statement's end or a ')' that closes an
    // outer parenthesis.
    while (!b.eof() && !at(b, SqlTokens.SQL_RIGHT_PAREN) && !parser(b).getLanguage().getStatementSeparators().contains(b.getTokenType())) {
      // PARTITIONED counts only when BY follows. Otherwise it falls to the one-token skip below.
      if (at(b, HiveTypes.HIVE_PARTITIONED) && b.lookAhead(1) == SqlTokens.SQL_BY) {
        PsiBuilder.Marker partitioned = b.mark();
        b.advanceLexer();
        b.advanceLexer();
        if (expect(b, SqlTokens.SQL_LEFT_PAREN, "'('")) {
          do {
            if (!column_definition(b, l + 1)) {
              b.error("<column definition> expected");
              break;
            }
          }
          while (tok(b, SqlTokens.SQL_COMMA));
          expectParen(b);
        }
        partitioned.done(HiveTypes.HIVE_PARTITION_BY_CLAUSE);
      }
      else if (comment(b)) {
        // the table's COMMENT 'text'
      }
      else if (at(b, HiveTypes.HIVE_STORED)) {
        // STORED AS format | STORED BY 'handler': this AS names no query
        b.advanceLexer();
        tok(b, SqlTokens.SQL_AS);
      }
      else if (at(b, SqlTokens.SQL_AS)) {
        PsiBuilder.Marker as = b.mark();
        b.advanceLexer();
        if (!HiveDmlParsing.top_query_expression(b, l + 1)) b.error("<query> expected");
        as.done(SqlCompositeElementTypes.SQL_AS_QUERY_CLAUSE);
      }
      else if (at(b, SqlTokens.SQL_LEFT_PAREN)) {
        // Parenthesized storage options are skipped whole, so a ')' inside them does not end the
        // loop.
        skipParenthesized(b);
      }
      else {
        // Any other word (CLUSTERED, ROW FORMAT, LOCATION...) is passed over one token at a time.
        b.advanceLexer();
      }
    }
    return true;
  }

  /**
   * PARTITION (name [= value], ...) naming a partition: the names as definitions of the partition's columns (IMPORT)
   * or as references to them.
   */
  public static boolean partition_clause(PsiBuilder b, int l, boolean definitions) {
    // Requires '(' right after PARTITION. Otherwise it returns false without consuming anything,
    // leaving a bare PARTITION to the caller.
    if (!at(b, HiveTypes.HIVE_PARTITION) || b.lookAhead(1) != SqlTokens.SQL_LEFT_PAREN) return false;
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    b.advanceLexer();
    do {
      PsiBuilder.Marker column = b.mark();
      // A missing name ends the list, but the ')' is still expected.
      if (definitions ? !identifierRequired(b) : !refRequired(b, SqlCompositeElementTypes.SQL_COLUMN_REFERENCE)) {
        column.drop();
        break;
      }
      if (tok(b, SqlTokens.SQL_OP_EQ)) expressionRequired(b, l);
      // Only definitions get a column node. For references the marker is dropped.
      if (definitions) column.done(SqlCompositeElementTypes.SQL_COLUMN_DEFINITION);
      else column.drop();
    }
    while (tok(b, SqlTokens.SQL_COMMA));
    expectParen(b);
    m.done(HiveTypes.HIVE_PARTITION_CLAUSE);
    return true;
  }
}
