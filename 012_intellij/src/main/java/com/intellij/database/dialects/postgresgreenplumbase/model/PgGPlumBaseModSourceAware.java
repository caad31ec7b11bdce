package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseModSourceAware;
import com.intellij.database.model.properties.SourceError;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the ModSourceAware kinds share.
 */
public interface PgGPlumBaseModSourceAware extends PgGPlumBaseSourceAware, PgBaseModSourceAware {
  /**
   * Unlike the routine interface, there is no varargs overload here, so errors must be passed as a
   * list.
   */
  void setErrors(@NotNull List<SourceError> errors);

  void setFaceless(boolean faceless);

  void setOwner(@Nullable String owner);

  void setStateNumber(long stateNumber);

  void setSystem(boolean system);
}
