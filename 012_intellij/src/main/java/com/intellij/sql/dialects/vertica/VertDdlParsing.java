package com.intellij.sql.dialects.vertica;

import com.intellij.lang.PsiBuilder;
import com.intellij.sql.dialects.common.SqlDdlParsing;
import com.intellij.sql.psi.SqlCompositeElementTypes;

/**
 * The definitions of Vertica (tables, columns, types...): those of the common grammar, and a
 * function's signature.
 */
public class VertDdlParsing extends SqlDdlParsing {
  protected VertDdlParsing() {
  }

  /**
   * A function's name and its parameters in parentheses (a signature as text of its own).
   */
  public static boolean function_with_prototype(PsiBuilder b, int l) {
    // With no function name, nothing more is read and the rule fails.
    if (!refRequired(b, SqlCompositeElementTypes.SQL_FUNCTION_REFERENCE)) return false;
    // A missing parameter list is reported, but the name alone still counts as read.
    if (!parameter_list(b, l + 1)) b.error("'(' expected");
    return true;
  }
}
