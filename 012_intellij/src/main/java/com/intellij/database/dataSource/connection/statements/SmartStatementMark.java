package com.intellij.database.dataSource.connection.statements;

import org.jetbrains.annotations.NotNull;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * One running statement, as its audit sees it: who runs it, and a way to cancel it.
 */
public class SmartStatementMark {
  private final SmartStatements.Source mySource;
  /**
   * volatile, because cancel may come from another thread while the statement runs.
   */
  private volatile Statement myStatement;

  SmartStatementMark(@NotNull SmartStatements.Source source) {
    mySource = source;
  }

  void setStatement(@NotNull Statement statement) {
    myStatement = statement;
  }

  @NotNull
  public SmartStatements.Source getSource() {
    return mySource;
  }

  /**
   * Before setStatement this does nothing.
   */
  public void cancel() throws SQLException {
    Statement statement = myStatement;
    if (statement != null) statement.cancel();
  }
}
