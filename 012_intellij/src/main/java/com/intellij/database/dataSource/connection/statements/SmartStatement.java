package com.intellij.database.dataSource.connection.statements;

import com.intellij.database.dataSource.connection.Either;
import org.jetbrains.annotations.NotNull;

import java.sql.SQLException;

/**
 * A statement of one kind (plain text or with parameters) on a connection; run as it is, a failure comes back as the
 * left side of the result.
 */
public abstract class SmartStatement<S> {
  /**
   * Opens the JDBC statement and returns its producer; the caller must close it.
   */
  @NotNull
  abstract ClosableResultsProducer start(@NotNull S statement, @NotNull StandardExecutionMode mode) throws SQLException;

  @NotNull
  public NoisySmartStatement<S> noisy() {
    return new NoisySmartStatement<>(this);
  }

  @NotNull
  public BarrenStatement<S> barren() {
    return new BarrenStatement<>(this);
  }

  @NotNull
  public <T> Either<T> execute(@NotNull S statement, @NotNull ResultsProcessor<T> processor) {
    return execute(statement, StandardExecutionMode.GENERIC, processor);
  }

  @NotNull
  public <T> Either<T> execute(@NotNull S statement, @NotNull StandardExecutionMode mode, @NotNull ResultsProcessor<T> processor) {
    try {
      // Only SQLException becomes left: a RuntimeException raised while starting the statement
      // still propagates.
      return Either.right(noisy().execute(statement, mode, processor));
    }
    catch (SQLException e) {
      return Either.left(e);
    }
  }
}
