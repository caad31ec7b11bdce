package com.intellij.database.dataSource.srcStorage;

import com.intellij.database.dataSource.srcStorage.backend.DbSrcStorage;
import com.intellij.database.util.ObjectPath;
import com.intellij.openapi.util.registry.Registry;

import org.jetbrains.annotations.NotNull;

/**
 * The checking of data sources' stored sources against their models, on with the registry key {@code database.src.validation}
 * (off by default). No checks are written yet.
 */
public final class DbSrcValidator {
  private DbSrcValidator() {
  }

  public static boolean isEnabled() {
    // Off when the registry key is not set.
    return Registry.is("database.src.validation", false);
  }

  /**
   * Marks the schema of the storage as to be checked again: with no checks written, nothing is kept.
   */
  public static void invalidate(@NotNull DbSrcStorage storage, @NotNull ObjectPath schemaPath) {
  }
}
