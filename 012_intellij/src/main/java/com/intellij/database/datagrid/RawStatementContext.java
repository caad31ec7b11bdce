package com.intellij.database.datagrid;

import org.jetbrains.annotations.NotNull;

/**
 * A plain statement: its text.
 */
public class RawStatementContext implements StatementContext {
  private final String myQuery;

  public RawStatementContext(@NotNull String query) {
    myQuery = query;
  }

  @NotNull
  @Override
  public String getQuery() {
    // The text is shown exactly as given, with no parameters filled in.
    return myQuery;
  }
}
