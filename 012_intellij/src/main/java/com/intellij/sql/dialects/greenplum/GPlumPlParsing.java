package com.intellij.sql.dialects.greenplum;

import com.intellij.lang.PsiBuilder;
import com.intellij.sql.dialects.common.SqlGrammar;
import com.intellij.sql.psi.SqlTokens;

/**
 * The procedural code of Greenplum (PL/pgSQL bodies): their statements, and the types with the extensions procedural
 * code allows (a column's type: table.column%TYPE, a row type: table%ROWTYPE).
 */
public class GPlumPlParsing extends SqlGrammar {
  protected GPlumPlParsing() {
  }

  /**
   * A statement of a body: one of the common grammar.
   */
  public static boolean pl_statement(PsiBuilder b, int l) {
    return GPlumGeneratedParser.statement(b, l + 1);
  }

  /**
   * A type, or a name followed by %TYPE / %ROWTYPE.
   */
  public static boolean type_element_ext(PsiBuilder b, int l) {
    return type_element_ext_inner(b, l + 1);
  }

  public static boolean type_element_ext_inner(PsiBuilder b, int l) {
    if (!GPlumDdlParsing.type_element(b, l + 1)) return false;
    // Checks the next two tokens, so a lone '%' (modulo) after a type is left to the caller. Only
    // '%' followed by the word TYPE or ROWTYPE is taken.
    if (at(b, SqlTokens.SQL_OP_MODULO) && (atWord(b, 1, "TYPE") || atWord(b, 1, "ROWTYPE"))) {
      // Consumes the '%' and then the word after it. No separate node is marked for the suffix.
      b.advanceLexer();
      b.advanceLexer();
    }
    return true;
  }
}
