package com.intellij.sql.dialects.mssql;

import com.intellij.lang.PsiBuilder;
import com.intellij.sql.dialects.base.SqlParserUtil;
import com.intellij.sql.dialects.common.SqlDdlParsing;
import com.intellij.sql.psi.SqlTokens;

/**
 * The definitions of SQL Server: those of the common grammar, and the commands of sqlcmd (":setvar
 * name value", ":connect server", "!! shell command"), which the lexer reads up to their line's end.
 */
public class MssqlDdlParsing extends SqlDdlParsing {
  protected MssqlDdlParsing() {
  }

  public static boolean sqlcmd_statement(PsiBuilder b, int l) {
    // ':' starts a command unless a second ':' follows or the input ends. '!!' starts one unless
    // ':' comes after it. So '::' and '!!:' are left to other rules.
    boolean colon = at(b, SqlTokens.SQL_COLON) && b.lookAhead(1) != null && b.lookAhead(1) != SqlTokens.SQL_COLON;
    boolean shell = at(b, SqlTokens.SQL_OP_NOT2) && b.lookAhead(1) == SqlTokens.SQL_OP_NOT2 && b.lookAhead(2) != SqlTokens.SQL_COLON;
    if (!colon && !shell) return false;
    PsiBuilder.Marker m = b.mark();
    while (!b.eof()) {
      // The raw-input token, or the first token that ends its line, is taken into the command and
      // closes it.
      boolean last = at(b, SqlTokens.SQL_RAW_INPUT) || SqlParserUtil.endsWithNewLine(b);
      b.advanceLexer();
      if (last) break;
    }
    m.done(MssqlElementTypes.Misc.MSSQL_SQLCMD_COMMAND);
    return true;
  }
}
