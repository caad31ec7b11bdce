package com.intellij.database.dataSource.connection.audit;

import com.intellij.database.dataSource.connection.statements.CallableStatementData;
import com.intellij.database.dataSource.connection.statements.ParameterizedStatementData;
import com.intellij.database.dataSource.connection.statements.SmartStatementMark;
import org.jetbrains.annotations.NotNull;

/**
 * Receives what the statements run for a requestor do: their start, update counts, messages and errors.
 */
public interface AuditService {
  /**
   * Ignores everything: every method keeps its empty default.
   */
  AuditService SILENT = new AuditService() {
  };

  default void error(@NotNull String message) {
  }

  default void warning(@NotNull String message) {
  }

  default void message(@NotNull String message) {
  }

  /**
   * Each before-call opens a mark. Producer.close, or run on a failed start, ends it with
   * resultsProcessed then afterStatement.
   */
  default void beforeSimpleStatement(@NotNull String sql, @NotNull SmartStatementMark mark) {
  }

  default void beforeParameterizedStatement(@NotNull ParameterizedStatementData data, @NotNull SmartStatementMark mark) {
  }

  default void beforeCallableStatement(@NotNull CallableStatementData data, @NotNull SmartStatementMark mark) {
  }

  default void afterStatement(@NotNull SmartStatementMark mark) {
  }

  /**
   * Only results that are counts are reported; result sets are not, and -1 never is.
   */
  default void updateCount(int count, @NotNull SmartStatementMark mark) {
  }

  default void error(@NotNull String message, @NotNull SmartStatementMark mark) {
  }

  default void warning(@NotNull String message, @NotNull SmartStatementMark mark) {
  }

  default void message(@NotNull String message, @NotNull SmartStatementMark mark) {
  }

  default void resultsProcessed(@NotNull SmartStatementMark mark) {
  }
}
