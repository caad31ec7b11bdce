package com.intellij.database.dataSource.connection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The outcome of a statement run without throwing: the error it failed with (left) or its result (right).
 */
public final class Either<T> {
  private final Throwable myLeft;
  private final T myRight;

  private Either(@Nullable Throwable left, @Nullable T right) {
    myLeft = left;
    myRight = right;
  }

  @NotNull
  public static <T> Either<T> left(@NotNull Throwable error) {
    return new Either<>(error, null);
  }

  @NotNull
  public static <T> Either<T> right(@Nullable T value) {
    return new Either<>(null, value);
  }

  /**
   * Failure is told by the error alone, so a successful null result still counts as success.
   */
  public boolean isLeft() {
    return myLeft != null;
  }

  @Nullable
  public Throwable getLeft() {
    return myLeft;
  }

  /**
   * The result; null when the statement failed.
   */
  @Nullable
  public T tryGet() {
    return myRight;
  }

  /**
   * Gives other only on failure; a success whose result is null still yields null.
   */
  public T rightOr(T other) {
    return myLeft != null ? other : myRight;
  }
}
