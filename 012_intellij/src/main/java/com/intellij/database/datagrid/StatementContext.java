package com.intellij.database.datagrid;

import org.jetbrains.annotations.NotNull;

/**
 * The statement a request context is running, as its auditors show it.
 */
public interface StatementContext {
  /**
   * Text for display; it may differ from the text sent, for instance when parameter values are
   * written in.
   */
  @NotNull
  String getQuery();
}
