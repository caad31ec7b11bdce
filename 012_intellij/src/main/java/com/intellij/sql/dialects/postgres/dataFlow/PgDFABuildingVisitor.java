package com.intellij.sql.dialects.postgres.dataFlow;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.sql.dataFlow.DFABuildingVisitor;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.dialects.postgres.PostgresElementTypes;
import com.intellij.sql.psi.SqlStatement;
import com.intellij.sql.psi.SqlTokens;

import org.jetbrains.annotations.NotNull;

/**
 * The flow graph of PL/pgSQL: RAISE leaves by an error only at level EXCEPTION (the default),
 * other levels (NOTICE, WARNING...) only report and go on.
 */
public class PgDFABuildingVisitor extends DFABuildingVisitor {
  public PgDFABuildingVisitor(@NotNull SqlLanguageDialectEx dialect) {
    super(dialect);
  }

  @Override
  protected void visitStatement(@NotNull SqlStatement o) {
    // A RAISE that only reports is marked as an ordinary step, so flow goes on past it; any other
    // RAISE is handled by the base visitor.
    if (PsiUtilCore.getElementType(o) == PostgresElementTypes.Misc.PG_RAISE_STATEMENT && !raisesError(o)) {
      builder.mark(o);
      return;
    }
    super.visitStatement(o);
  }

  private static boolean raisesError(@NotNull SqlStatement raise) {
    // The level is the first non-blank sibling after the RAISE keyword; a zero-length element
    // stops the skip.
    PsiElement level = raise.getFirstChild() == null ? null : raise.getFirstChild().getNextSibling();
    while (level != null && level.getTextLength() > 0 && level.getText().isBlank()) level = level.getNextSibling();
    // With no level, the default EXCEPTION applies and the statement raises.
    if (level == null) return true;
    if (PsiUtilCore.getElementType(level) == SqlTokens.SQL_EXCEPTION) return true;
    String text = level.getText();
    // Example: RAISE NOTICE 'x' only reports; RAISE 'x' raises, since the string is not one of
    // these levels.
    return !("DEBUG".equalsIgnoreCase(text) || "LOG".equalsIgnoreCase(text) || "INFO".equalsIgnoreCase(text) ||
             "NOTICE".equalsIgnoreCase(text) || "WARNING".equalsIgnoreCase(text));
  }
}
