package com.intellij.sql.psi;

import com.intellij.database.model.PsiColumn;
import com.intellij.database.model.PsiTable;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A definition of a table or view.
 */
public interface SqlTableDefinition extends SqlDefinition, PsiTable {
  /**
   * The query the definition is built from, or null when there is none.
   */
  @Nullable SqlExpression getQueryExpression();

  @NotNull List<PsiColumn> getColumns();
}
