package com.intellij.database.model;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DasTrigger extends DasTableChild {
  /**
   * Both a null turn and an empty event set are allowed.
   */
  @Nullable TrigTurn getTurn();

  @NotNull Set<TrigEvent> getEvents();

  /**
   * The trigger's WHEN condition, as written.
   */
  @Nullable String getCondition();
}
