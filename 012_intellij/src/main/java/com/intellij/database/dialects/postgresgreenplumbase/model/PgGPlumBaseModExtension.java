package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModNamedElement;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the ModExtension kinds share.
 */
public interface PgGPlumBaseModExtension extends PgGPlumBaseExtension, BasicModIdentifiedElement, BasicModNamedElement {
  void setAvailableUpdates(@NotNull List<String> availableUpdates);

  /**
   * A varargs form. Arrays.asList hands on a fixed-size list backed by the given array.
   */
  default void setAvailableUpdates(String... availableUpdates) {
    setAvailableUpdates(Arrays.asList(availableUpdates));
  }

  /**
   * The schema id and name may be null, matching the read-only defaults.
   */
  void setSchemaId(@Nullable Long schemaId);

  void setSchemaName(@Nullable String schemaName);

  void setStateNumber(long stateNumber);

  void setVersion(@Nullable String version);
}
