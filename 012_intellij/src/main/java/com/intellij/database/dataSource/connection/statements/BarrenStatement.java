package com.intellij.database.dataSource.connection.statements;

import org.jetbrains.annotations.NotNull;

import java.sql.SQLException;

/**
 * Runs a statement for its effect only: its results are skipped.
 */
public class BarrenStatement<S> {
  private final SmartStatement<S> myKind;

  BarrenStatement(@NotNull SmartStatement<S> kind) {
    myKind = kind;
  }

  /**
   * A failure is thrown as an SQLException. The results are walked to the end, up to the result
   * cap, and the statement is then closed.
   */
  public void execute(@NotNull S statement) throws SQLException {
    myKind.noisy().execute(statement, StandardExecutionMode.GENERIC, SmartStatementsUtil.SKIP);
  }

  @NotNull
  public QuietBarrenStatement<S> quiet() {
    return new QuietBarrenStatement<>(myKind);
  }

  /**
   * A barren statement whose failure is reported to the audit, not thrown; execute tells whether it succeeded.
   */
  public static class QuietBarrenStatement<S> {
    private final SmartStatement<S> myKind;

    QuietBarrenStatement(@NotNull SmartStatement<S> kind) {
      myKind = kind;
    }

    /**
     * False when the statement failed; the exception itself is dropped.
     */
    public boolean execute(@NotNull S statement) {
      return !myKind.execute(statement, StandardExecutionMode.GENERIC, SmartStatementsUtil.SKIP).isLeft();
    }
  }
}
