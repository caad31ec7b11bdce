package com.intellij.database.dataSource.connection.statements;

import org.jetbrains.annotations.NotNull;

import java.sql.SQLException;

/**
 * A statement of one kind that its user runs as many times as it needs (the steps of reading a plan, ...), each run
 * through the kind it was made of.
 */
public final class ReusableSmartStatement<S> extends SmartStatement<S> {
  private final SmartStatement<S> myKind;

  public ReusableSmartStatement(@NotNull SmartStatement<S> kind) {
    myKind = kind;
  }

  @NotNull
  @Override
  ClosableResultsProducer start(@NotNull S statement, @NotNull StandardExecutionMode mode) throws SQLException {
    // Delegates each run, so every run gets its own JDBC statement, mark and audit from the kind.
    return myKind.start(statement, mode);
  }
}
