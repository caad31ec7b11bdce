package com.intellij.database.model.properties;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * An error the database reports for the source text of an object (a routine or view that failed to compile):
 * where it is (1-based line and column) and what it says.
 */
public final class SourceError {
  public final int line;
  public final int column;
  public final @NotNull String message;

  public SourceError(int line, int column, @NotNull String message) {
    this.line = line;
    this.column = column;
    this.message = message;
  }

  @Override
  public boolean equals(Object o) {
    // The message is @NotNull, so equals can be called on it without a null check.
    return o instanceof SourceError && ((SourceError)o).line == line && ((SourceError)o).column == column &&
           ((SourceError)o).message.equals(message);
  }

  @Override
  public int hashCode() {
    return Objects.hash(line, column, message);
  }

  @Override
  public String toString() {
    return line + ":" + column + ": " + message;
  }
}
