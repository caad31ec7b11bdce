package com.intellij.database.run.audit;

import com.intellij.database.console.session.DatabaseSessionView;

import org.jetbrains.annotations.NotNull;

/**
 * The auditor of a database session's view.
 */
public class DatabaseSessionLogger extends SessionLogger {
  /**
   * Adds nothing to SessionLogger; the type only narrows the view to a database session's.
   */
  public DatabaseSessionLogger(@NotNull DatabaseSessionView view) {
    super(view);
  }
}
