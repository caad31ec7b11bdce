package com.intellij.sql.dialects.sybase;

import com.intellij.lang.PsiBuilder;
import com.intellij.sql.dialects.common.SqlExpressionParsing;
import com.intellij.sql.dialects.common.SqlGeneratedParser;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlTokens;

/**
 * The statements of Sybase ASE: EXEC of a procedure (its arguments end at the batch's GO), then
 * those of the common grammar.
 */
public class AseGeneratedParser extends SqlGeneratedParser {
  protected AseGeneratedParser() {
  }

  public static boolean statement(PsiBuilder b, int l) {
    // EXEC followed by '(' is left to the common grammar; only the procedure-call form is read
    // here.
    if ((at(b, SqlTokens.SQL_EXEC) || at(b, SqlTokens.SQL_EXECUTE)) && b.lookAhead(1) != SqlTokens.SQL_LEFT_PAREN) {
      return exec_statement(b, l + 1);
    }
    return SqlGeneratedParser.statement(b, l + 1);
  }

  /**
   * EXEC[UTE] procedure [arguments].
   */
  static boolean exec_statement(PsiBuilder b, int l) {
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    // Arguments are read only after a name, and only when the next token does not end the
    // statement: end of file, GO or a separator of the language.
    if (refRequired(b, SqlCompositeElementTypes.SQL_PROCEDURE_REFERENCE) && !b.eof() && !at(b, SybaseOptionalKeywords.ASE_GO) &&
        !parser(b).getLanguage().getStatementSeparators().contains(b.getTokenType())) {
      SqlExpressionParsing.row_element_list(b, l + 1);
    }
    // Always done as a call, even when the name is missing.
    m.done(SqlCompositeElementTypes.SQL_CALL_STATEMENT);
    return true;
  }
}
