// Stand-in for the host's JDBC access library (dekaf): a database error, carrying the statement that failed.
package org.jetbrains.dekaf.exceptions;

import org.jetbrains.annotations.Nullable;

public class DBException extends RuntimeException {
  private final @Nullable String myStatementText;

  public DBException(String message, @Nullable Throwable cause, @Nullable String statementText) {
    super(message, cause);
    myStatementText = statementText;
  }

  public DBException(String message, @Nullable String statementText) {
    this(message, null, statementText);
  }

  public @Nullable String getStatementText() {
    return myStatementText;
  }
}
