package com.intellij.sql.dialects.mssql;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.dialects.common.SqlGeneratedParser;
import com.intellij.sql.psi.SqlTokens;

import static com.intellij.sql.psi.SqlCompositeElementTypes.SQL_OTHER_STATEMENT;

/**
 * The statements of SQL Server besides the common ones: BEGIN TRY ... END TRY BEGIN CATCH ... END
 * CATCH, PRINT value, and those known by their first word (KILL, RAISERROR, WAITFOR, DBCC...).
 */
public class MssqlGeneratedParser extends SqlGeneratedParser {
  protected MssqlGeneratedParser() {
  }

  public static boolean statement(PsiBuilder b, int l) {
    IElementType type = b.getTokenType();
    if (type == null) return false;
    // A plain BEGIN goes to the common grammar. Only BEGIN followed by TRY starts a try-catch, and
    // both tokens are peeked without being consumed.
    if (type == SqlTokens.SQL_BEGIN && b.lookAhead(1) == MssqlTypes.MSSQL_TRY) return try_catch_statement(b, l + 1);
    // This covers both CREATE TRIGGER and CREATE OR ALTER TRIGGER, found by looking up to three
    // tokens ahead.
    if (type == SqlTokens.SQL_CREATE && (b.lookAhead(1) == SqlTokens.SQL_TRIGGER ||
                                         b.lookAhead(1) == SqlTokens.SQL_OR && b.lookAhead(2) == SqlTokens.SQL_ALTER && b.lookAhead(3) == SqlTokens.SQL_TRIGGER)) {
      return create_trigger_statement(b, l + 1);
    }
    if (type == MssqlTypes.MSSQL_KILL) return rest_of_statement(b, MssqlElementTypes.Misc.MSSQL_KILL_STATEMENT);
    if (type == MssqlTypes.MSSQL_PRINT) {
      PsiBuilder.Marker m = b.mark();
      b.advanceLexer();
      // The result is ignored, so PRINT with no value still becomes a statement node.
      parser(b).parseValueExpression(b, l + 1, false, false);
      m.done(SQL_OTHER_STATEMENT);
      return true;
    }
    if (type == MssqlTypes.MSSQL_RAISERROR || type == MssqlTypes.MSSQL_WAITFOR ||
        type == MssqlTypes.MSSQL_DBCC || type == MssqlTypes.MSSQL_CHECKPOINT || type == MssqlTypes.MSSQL_RECONFIGURE) {
      return rest_of_statement(b, SQL_OTHER_STATEMENT);
    }
    // Any other first word goes to the common statements.
    return SqlGeneratedParser.statement(b, l + 1);
  }

  /**
   * CREATE [OR ALTER] TRIGGER name ON target [WITH options] FOR | AFTER | INSTEAD OF events [NOT FOR REPLICATION]
   * AS statements (up to the end of the batch).
   */
  public static boolean create_trigger_statement(PsiBuilder b, int l) {
    // The caller has already seen CREATE [OR ALTER] TRIGGER, so those tokens are consumed below
    // without being checked.
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    if (tok(b, SqlTokens.SQL_OR)) tok(b, SqlTokens.SQL_ALTER);
    b.advanceLexer();
    refRequired(b, com.intellij.sql.psi.SqlCompositeElementTypes.SQL_TRIGGER_REFERENCE);
    // When ON is missing, this marker is dropped rather than left as an empty ON clause, and
    // expect reports the error.
    PsiBuilder.Marker on = b.mark();
    if (expect(b, SqlTokens.SQL_ON, "ON")) {
      // ON DATABASE skips one word and ON ALL skips two. Neither gives a table reference.
      if (atWord(b, "DATABASE") || atWord(b, "ALL")) {
        if (atWord(b, "ALL")) b.advanceLexer();
        b.advanceLexer();
      }
      else {
        refRequired(b, com.intellij.sql.psi.SqlCompositeElementTypes.SQL_TABLE_REFERENCE);
      }
      on.done(com.intellij.sql.psi.SqlCompositeElementTypes.SQL_ON_TARGET_CLAUSE);
    }
    else {
      on.drop();
    }
    if (at(b, SqlTokens.SQL_WITH)) {
      b.advanceLexer();
      while (!b.eof() && !at(b, SqlTokens.SQL_FOR) && !at(b, SqlTokens.SQL_AFTER) && !at(b, SqlTokens.SQL_INSTEAD)) b.advanceLexer();
    }
    PsiBuilder.Marker time = b.mark();
    // && binds tighter than ||, so OF is expected only after INSTEAD.
    if (tok(b, SqlTokens.SQL_FOR) || tok(b, SqlTokens.SQL_AFTER) || tok(b, SqlTokens.SQL_INSTEAD) && expect(b, SqlTokens.SQL_OF, "OF")) {
      time.done(com.intellij.sql.psi.SqlCompositeElementTypes.SQL_TRIGGER_TIME_CLAUSE);
    }
    else {
      time.drop();
      b.error("FOR, AFTER or INSTEAD OF expected");
    }
    PsiBuilder.Marker events = b.mark();
    while (!b.eof() && !at(b, SqlTokens.SQL_AS) && !at(b, SqlTokens.SQL_NOT)) b.advanceLexer();
    events.done(com.intellij.sql.psi.SqlCompositeElementTypes.SQL_TRIGGER_EVENT_CLAUSE);
    // NOT FOR is followed by one more skipped token.
    if (tok(b, SqlTokens.SQL_NOT)) {
      tok(b, SqlTokens.SQL_FOR);
      b.advanceLexer();
    }
    if (expect(b, SqlTokens.SQL_AS, "AS")) {
      // The body runs to GO or the end of file, not to a semicolon. Every later statement in the
      // batch belongs to the trigger.
      while (!b.eof() && !at(b, MssqlTypes.MSSQL_GO)) {
        if (tok(b, SqlTokens.SQL_SEMICOLON)) continue;
        if (!parser(b).parseSqlStatement(b, l + 1)) {
          b.error("<statement> expected");
          // Advancing after a failure ensures progress. Without it, a token that starts no
          // statement would loop forever.
          b.advanceLexer();
        }
      }
    }
    m.done(com.intellij.sql.psi.SqlCompositeElementTypes.SQL_CREATE_TRIGGER_STATEMENT);
    // Always true: errors are marked inside and nothing is rolled back.
    return true;
  }

  /**
   * BEGIN TRY statements END TRY BEGIN CATCH statements END CATCH: the catch part is the last child.
   */
  public static boolean try_catch_statement(PsiBuilder b, int l) {
    PsiBuilder.Marker m = b.mark();
    // This consumes BEGIN and TRY, which statement has already checked.
    b.advanceLexer();
    b.advanceLexer();
    statements_until_end(b, l, MssqlTypes.MSSQL_TRY);
    if (at(b, SqlTokens.SQL_BEGIN) && b.lookAhead(1) == MssqlTypes.MSSQL_CATCH) {
      PsiBuilder.Marker c = b.mark();
      b.advanceLexer();
      b.advanceLexer();
      statements_until_end(b, l, MssqlTypes.MSSQL_CATCH);
      c.done(MssqlElementTypes.Misc.MSSQL_CATCH_CLAUSE);
    }
    else {
      // The try-catch node is still completed, and getCatchBlock then returns null.
      b.error("BEGIN CATCH expected");
    }
    m.done(MssqlElementTypes.Misc.MSSQL_TRY_CATCH_STATEMENT);
    return true;
  }

  private static void statements_until_end(PsiBuilder b, int l, IElementType kind) {
    // Only END followed by this kind ends the part. Any other END is handed to parseSqlStatement.
    while (!b.eof() && !(at(b, SqlTokens.SQL_END) && b.lookAhead(1) == kind)) {
      if (tok(b, SqlTokens.SQL_SEMICOLON)) continue;
      if (!parser(b).parseSqlStatement(b, l + 1)) {
        b.error("<statement> expected");
        b.advanceLexer();
      }
    }
    // kind's text serves as the expected word in the error.
    if (expect(b, SqlTokens.SQL_END, "END")) expect(b, kind, kind.toString());
  }

  /**
   * A statement known by its first word: the rest up to a semicolon, GO, END or the end of its line.
   */
  static boolean rest_of_statement(PsiBuilder b, IElementType statementType) {
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    // Stops at the token that ends its line. For example, "KILL 53" newline "SELECT 1" stops with
    // 53 current.
    while (!b.eof() && !at(b, SqlTokens.SQL_SEMICOLON) && !at(b, MssqlTypes.MSSQL_GO) && !at(b, SqlTokens.SQL_END) &&
           !com.intellij.sql.dialects.base.SqlParserUtil.endsWithNewLine(b)) {
      b.advanceLexer();
    }
    // The line's last token (53 above) is taken in. A semicolon, GO or END is left for the caller.
    if (!b.eof() && !at(b, SqlTokens.SQL_SEMICOLON) && !at(b, MssqlTypes.MSSQL_GO) && !at(b, SqlTokens.SQL_END)) b.advanceLexer();
    m.done(statementType);
    return true;
  }
}
