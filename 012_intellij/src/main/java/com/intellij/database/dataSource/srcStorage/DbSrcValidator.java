package com.intellij.database.dataSource.srcStorage;

import com.intellij.database.dataSource.srcStorage.backend.DbSrcStorage;
import com.intellij.database.util.ObjectPath;
import com.intellij.openapi.util.registry.Registry;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * The checking of data sources' stored sources against their models, on with the registry key {@code database.src.validation}
 * (off by default). It keeps the schemas whose sources changed as those to be checked again; no checks are written yet.
 */
public final class DbSrcValidator {
  private static final Map<DbSrcStorage, Set<ObjectPath>> ourInvalidated = new ConcurrentHashMap<>();

  private DbSrcValidator() {
  }

  public static boolean isEnabled() {
    return Registry.is("database.src.validation", false);
  }

  /**
   * Marks the schema of the storage as to be checked again.
   */
  public static void invalidate(@NotNull DbSrcStorage storage, @NotNull ObjectPath schemaPath) {
    ourInvalidated.computeIfAbsent(storage, s -> ConcurrentHashMap.newKeySet()).add(schemaPath);
  }
}
