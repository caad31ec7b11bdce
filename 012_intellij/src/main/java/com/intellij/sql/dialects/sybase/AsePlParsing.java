package com.intellij.sql.dialects.sybase;

import com.intellij.lang.PsiBuilder;
import com.intellij.sql.dialects.common.SqlGrammar;
import com.intellij.sql.psi.SqlCompositeElementTypes;

/**
 * The procedural parts of Sybase ASE (Transact-SQL).
 */
public class AsePlParsing extends SqlGrammar {
  protected AsePlParsing() {
  }

  /**
   * A procedure's (qualified) name.
   */
  public static boolean procedure_ref(PsiBuilder b, int l) {
    // Typed as a procedure reference, the same type the EXEC statement asks for.
    return parser(b).parseReferenceExpressionInner(b, true, false, SqlCompositeElementTypes.SQL_PROCEDURE_REFERENCE);
  }
}
