package com.intellij.database.plan;

import org.jetbrains.annotations.NotNull;

/**
 * The database gave no plan, or a plan in a form its builder cannot read.
 */
public class PlanRetrievalException extends RuntimeException {
  /**
   * Unchecked, so it can pass through request callbacks without being declared.
   */
  public PlanRetrievalException(@NotNull String message) {
    super(message);
  }

  public PlanRetrievalException(@NotNull String message, @NotNull Throwable cause) {
    super(message, cause);
  }
}
