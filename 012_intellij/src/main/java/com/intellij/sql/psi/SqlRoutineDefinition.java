package com.intellij.sql.psi;

import com.intellij.database.model.DasRoutine;
import com.intellij.util.containers.JBIterable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A routine (function, procedure).
 */
public interface SqlRoutineDefinition extends SqlDefinition, DasRoutine {
  @NotNull Iterable<SqlParameterDefinition> getArguments();

  /**
   * The name of the package holding the routine, or null.
   */
  @Nullable String getPackageName();

  /**
   * The body's statements as a lazy iterable; never null.
   */
  @NotNull JBIterable<SqlStatement> getBody();
}
