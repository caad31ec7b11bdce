package com.intellij.sql.dialects.vertica;

import com.intellij.lang.PsiBuilder;
import com.intellij.sql.dialects.common.SqlGeneratedParser;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlTokens;

/**
 * The statements of Vertica: CREATE PROJECTION and COPY, then those of the common grammar; the
 * USING PARAMETERS clause of a call.
 */
public class VertGeneratedParser extends SqlGeneratedParser {
  protected VertGeneratedParser() {
  }

  public static boolean statement(PsiBuilder b, int l) {
    // With OR the kind sits at 3: CREATE at 0, OR at 1, REPLACE at 2.
    if (at(b, SqlTokens.SQL_CREATE) && (b.lookAhead(1) == VertTypes.VERT_PROJECTION ||
                                        b.lookAhead(1) == SqlTokens.SQL_OR && b.lookAhead(3) == VertTypes.VERT_PROJECTION)) {
      return create_projection_statement(b, l + 1);
    }
    if (at(b, VertTypes.VERT_COPY)) return copy_statement(b, l + 1);
    return SqlGeneratedParser.statement(b, l + 1);
  }

  /**
   * CREATE PROJECTION [IF NOT EXISTS] name [(columns)] AS query [ORDER BY ...] [SEGMENTED BY ... | UNSEGMENTED ...] [KSAFE n]:
   * the query is read as one, the rest up to the end of the statement as options.
   */
  static boolean create_projection_statement(PsiBuilder b, int l) {
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    if (tok(b, SqlTokens.SQL_OR)) expect(b, SqlTokens.SQL_REPLACE, "REPLACE");
    // Skips PROJECTION, which the lookahead in statement() found.
    b.advanceLexer();
    if (tok(b, SqlTokens.SQL_IF)) {
      expect(b, SqlTokens.SQL_NOT, "NOT");
      expect(b, SqlTokens.SQL_EXISTS, "EXISTS");
    }
    refRequired(b, SqlCompositeElementTypes.SQL_TABLE_REFERENCE);
    if (at(b, SqlTokens.SQL_LEFT_PAREN)) skipParenthesized(b);
    // The query is read only after AS; without AS the rest is skipped.
    if (expect(b, SqlTokens.SQL_AS, "AS")) {
      if (!VertDmlParsing.top_query_expression(b, l + 1)) b.error("<query> expected");
    }
    // ORDER BY, SEGMENTED BY, KSAFE and the rest are skipped, not parsed.
    skipToStatementEnd(b);
    m.done(SqlCompositeElementTypes.SQL_CREATE_STATEMENT);
    return true;
  }

  /**
   * COPY table [(columns)] FROM ... options: the table, then the source and options up to the end
   * of the statement (data FROM STDIN follows as raw input).
   */
  static boolean copy_statement(PsiBuilder b, int l) {
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    refRequired(b, SqlCompositeElementTypes.SQL_TABLE_REFERENCE);
    if (at(b, SqlTokens.SQL_LEFT_PAREN)) skipParenthesized(b);
    expect(b, SqlTokens.SQL_FROM, "FROM");
    // FROM's source and options, STDIN included, are skipped to the end of the statement.
    skipToStatementEnd(b);
    m.done(SqlCompositeElementTypes.SQL_COPY_STATEMENT);
    return true;
  }

  /**
   * USING PARAMETERS name = value, ... at the end of a call's arguments.
   */
  public static boolean using_parameters_clause(PsiBuilder b, int l) {
    // Both words must be present; otherwise nothing is read.
    if (!at(b, SqlTokens.SQL_USING) || b.lookAhead(1) != VertTypes.VERT_PARAMETERS) return false;
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    b.advanceLexer();
    do {
      PsiBuilder.Marker p = b.mark();
      // A missing name drops the empty marker and ends the list. The clause is still completed.
      if (!identifierRequired(b)) {
        p.drop();
        break;
      }
      // A missing '=' is reported, but the value is still read.
      expect(b, SqlTokens.SQL_OP_EQ, "'='");
      expressionRequired(b, l + 1);
      p.done(SqlCompositeElementTypes.SQL_NAMED_PARAMETER_VALUE);
    }
    while (tok(b, SqlTokens.SQL_COMMA));
    // The list ends at the first token after a value that is not a comma.
    m.done(SqlCompositeElementTypes.SQL_GENERIC_SETTINGS_CLAUSE);
    return true;
  }
}
