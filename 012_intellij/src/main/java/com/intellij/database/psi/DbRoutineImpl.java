package com.intellij.database.psi;

import com.intellij.database.model.DasRoutine;

import org.jetbrains.annotations.NotNull;

/**
 * The element of a routine (a procedure, a function) of a data source's model.
 */
public class DbRoutineImpl extends DbElementImpl<DasRoutine, DbElement> implements DbRoutine {
  public DbRoutineImpl(@NotNull DbElement parent, @NotNull DasRoutine delegate) {
    super(parent, delegate);
  }

  /**
   * The kind comes straight from the model routine; the element adds nothing of its own.
   */
  @Override
  public @NotNull Kind getRoutineKind() {
    return myDelegate.getRoutineKind();
  }
}
