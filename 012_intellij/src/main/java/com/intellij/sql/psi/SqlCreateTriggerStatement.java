package com.intellij.sql.psi;

import org.jetbrains.annotations.Nullable;

/**
 * CREATE TRIGGER.
 */
public interface SqlCreateTriggerStatement extends SqlCreateStatement, SqlDefinition, SqlTargetContextProvider {
  /**
   * Narrows the name element to SqlNameElement as in SqlDefinition; it may be null. The set of
   * events is never null.
   */
  @Override
  @Nullable SqlNameElement getNameElement();

  /**
   * The statements the trigger fires on (INSERT, UPDATE, DELETE...).
   */
  @org.jetbrains.annotations.NotNull java.util.Set<com.intellij.database.model.TrigEvent> getEvents();

  /**
   * The call of the function the trigger runs.
   */
  @Nullable SqlExpression getTriggerProcedure();
}
