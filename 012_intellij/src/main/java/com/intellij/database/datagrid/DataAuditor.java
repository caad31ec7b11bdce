package com.intellij.database.datagrid;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Follows what a data producer does for a request: messages, errors, statements, fetched rows and transactions.
 */
public interface DataAuditor {
  /**
   * How a transaction ended, as reported to txCompleted.
   */
  enum TxEvent {COMPLETED, REVERTED, OWNER_DISPOSAL}

  /**
   * Every method has an empty default, so an auditor overrides only the events it follows.
   */
  default void jobSubmitted(@NotNull DataRequest request, @NotNull DataProducer producer) {
  }

  default void jobFinished(@NotNull DataRequest request, @NotNull DataProducer producer) {
  }

  default void beforeStatement(@NotNull DataRequest.Context context) {
  }

  default void afterStatement(@NotNull DataRequest.Context context) {
  }

  default void updateCountReceived(@NotNull DataRequest.Context context, int count) {
  }

  /**
   * The resultSetIndex ties this call to the fetchFinished of the same result set.
   */
  default void fetchStarted(@NotNull DataRequest.Context context, int resultSetIndex) {
  }

  default void fetchFinished(@NotNull DataRequest.Context context, int resultSetIndex, int rowCount) {
  }

  default void txCompleted(@NotNull DataRequest.Context context, @NotNull TxEvent event) {
  }

  default void print(@NotNull DataRequest.Context context, @Nullable String message) {
  }

  default void warn(@NotNull DataRequest.Context context, @Nullable String message) {
  }

  /**
   * Both the message and the throwable may be null.
   */
  default void error(@NotNull DataRequest.Context context, @Nullable String message, @Nullable Throwable th) {
  }

  /**
   * An auditor that ignores everything it is not made to follow.
   */
  class Adapter implements DataAuditor {
  }
}
