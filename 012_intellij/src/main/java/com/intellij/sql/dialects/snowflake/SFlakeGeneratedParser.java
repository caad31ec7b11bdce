package com.intellij.sql.dialects.snowflake;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.dialects.common.SqlGeneratedParser;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.SqlTokens;

/**
 * The statements of Snowflake: CREATE of its own objects (warehouses, stages, file formats, pipes,
 * shares, resource monitors, network policies, managed accounts) with their options, then those of
 * the common grammar.
 */
public class SFlakeGeneratedParser extends SqlGeneratedParser {
  protected SFlakeGeneratedParser() {
  }

  public static boolean statement(PsiBuilder b, int l) {
    // Snowflake's own CREATE forms are tried first. A false result reads nothing, so the common
    // grammar still sees the whole CREATE.
    if (at(b, SqlTokens.SQL_CREATE) && create_object_statement(b, l + 1)) return true;
    return SqlGeneratedParser.statement(b, l + 1);
  }

  /**
   * CREATE [OR REPLACE] [SECURE] kind [IF NOT EXISTS] name options: false (nothing read) when the
   * kind is none of Snowflake's own.
   */
  static boolean create_object_statement(PsiBuilder b, int l) {
    // i counts lookahead from CREATE at 0. In CREATE OR REPLACE SECURE STAGE the kind sits at 1 +
    // 2 + 1 = 4.
    int i = 1;
    // OR and the token after it are both skipped.
    if (b.lookAhead(i) == SqlTokens.SQL_OR) i += 2;
    if (b.lookAhead(i) == SFlakeTypes.SFLAKE_SECURE) i++;
    IElementType kind = b.lookAhead(i);
    IElementType statement;
    SqlReferenceElementType ref;
    // words is how many tokens the kind takes; FILE FORMAT and the other two-word kinds take 2.
    int words = 1;
    if (kind == SFlakeTypes.SFLAKE_WAREHOUSE) {
      statement = SFlakeElementTypes.Stubs.SFLAKE_CREATE_WAREHOUSE_STATEMENT;
      ref = SFlakeElementTypes.Extra.SFLAKE_WAREHOUSE_REFERENCE;
    }
    else if (kind == SFlakeTypes.SFLAKE_STAGE) {
      statement = SFlakeElementTypes.Stubs.SFLAKE_CREATE_STAGE_STATEMENT;
      ref = SFlakeElementTypes.Extra.SFLAKE_STAGE_REFERENCE;
    }
    else if (kind == SFlakeTypes.SFLAKE_PIPE) {
      statement = SFlakeElementTypes.Stubs.SFLAKE_CREATE_PIPE_STATEMENT;
      ref = SFlakeElementTypes.Extra.SFLAKE_PIPE_REFERENCE;
    }
    else if (kind == SFlakeTypes.SFLAKE_SHARE) {
      statement = SFlakeElementTypes.Stubs.SFLAKE_CREATE_SHARE_STATEMENT;
      ref = SFlakeElementTypes.Extra.SFLAKE_SHARE_REFERENCE;
    }
    else if (kind == SFlakeTypes.SFLAKE_FILE && b.lookAhead(i + 1) == SFlakeTypes.SFLAKE_FORMAT) {
      statement = SFlakeElementTypes.Stubs.SFLAKE_CREATE_FILE_FORMAT_STATEMENT;
      ref = SFlakeElementTypes.Extra.SFLAKE_FILE_FORMAT_REFERENCE;
      words = 2;
    }
    else if (kind == SFlakeTypes.SFLAKE_RESOURCE && b.lookAhead(i + 1) == SFlakeTypes.SFLAKE_MONITOR) {
      statement = SFlakeElementTypes.Stubs.SFLAKE_CREATE_RESOURCE_MONITOR_STATEMENT;
      ref = SFlakeElementTypes.Extra.SFLAKE_RESOURCE_MONITOR_REFERENCE;
      words = 2;
    }
    else if (kind == SFlakeTypes.SFLAKE_NETWORK && b.lookAhead(i + 1) == SFlakeTypes.SFLAKE_POLICY) {
      statement = SFlakeElementTypes.Stubs.SFLAKE_CREATE_NETWORK_POLICY_STATEMENT;
      ref = SFlakeElementTypes.Extra.SFLAKE_NETWORK_POLICY_REFERENCE;
      words = 2;
    }
    else if (kind == SFlakeTypes.SFLAKE_MANAGED && b.lookAhead(i + 1) == SFlakeTypes.SFLAKE_ACCOUNT) {
      statement = SFlakeElementTypes.Stubs.SFLAKE_CREATE_MANAGED_ACCOUNT_STATEMENT;
      ref = SFlakeElementTypes.Extra.SFLAKE_ACCOUNT_REFERENCE;
      words = 2;
    }
    else {
      // Nothing has been marked or consumed yet, so the builder is untouched.
      return false;
    }
    PsiBuilder.Marker m = b.mark();
    // Consumes CREATE, the optional words and the kind. CREATE OR REPLACE SECURE FILE FORMAT takes
    // 4 + 2 = 6 tokens.
    for (int k = 0; k < i + words; k++) b.advanceLexer();
    if (at(b, SqlTokens.SQL_IF)) {
      b.advanceLexer();
      expect(b, SqlTokens.SQL_NOT, "NOT");
      expect(b, SqlTokens.SQL_EXISTS, "EXISTS");
    }
    // The result is not checked, so options are still read and the statement is still done.
    refRequired(b, ref);
    object_options(b, l + 1);
    m.done(statement);
    return true;
  }

  /**
   * The options of an object: name = value (a value in parentheses too) and the rest of the
   * statement (a pipe's AS COPY ...).
   */
  static boolean object_options(PsiBuilder b, int l) {
    // Stops only at a semicolon or end of file, so the statement always runs to its end.
    while (!b.eof() && !at(b, SqlTokens.SQL_SEMICOLON)) {
      // AS starts a nested statement, such as a pipe's COPY. Reading goes on after it.
      if (tok(b, SqlTokens.SQL_AS)) {
        statement(b, l + 1);
        continue;
      }
      // An option needs a name directly followed by '='. This two-token lookahead keeps a bare
      // name from opening one.
      if (atName(b) && b.lookAhead(1) == SqlTokens.SQL_OP_EQ) {
        PsiBuilder.Marker option = b.mark();
        b.advanceLexer();
        b.advanceLexer();
        // A parenthesized value is skipped whole; otherwise a string, then an expression, is
        // tried. When both fail one token is consumed, so the loop always advances.
        if (at(b, SqlTokens.SQL_LEFT_PAREN)) skipParenthesized(b);
        else if (!parser(b).parseStringLiteral(b) && !expression(b, l + 1)) b.advanceLexer();
        option.done(SqlCompositeElementTypes.SQL_GENERIC_SETTINGS_CLAUSE);
        continue;
      }
      // Any other text is passed over one token or one parenthesized group at a time.
      if (at(b, SqlTokens.SQL_LEFT_PAREN)) skipParenthesized(b);
      else b.advanceLexer();
    }
    return true;
  }

  /**
   * OVER (...) after a call.
   */
  public static boolean over_clause(PsiBuilder b, int l) {
    return analytic_clause(b, l);
  }
}
