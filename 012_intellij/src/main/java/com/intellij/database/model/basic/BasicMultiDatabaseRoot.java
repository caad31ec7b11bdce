package com.intellij.database.model.basic;

import com.intellij.database.model.families.NamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The root of a model of a server with several databases.
 */
public interface BasicMultiDatabaseRoot extends BasicRoot {
  @NotNull NamingFamily<? extends BasicDatabase> getDatabases();

  @Override
  default @Nullable BasicDatabase getCurrentDatabase() {
    // The first database marked current wins. The result is null when none is, including when the
    // family is empty.
    for (BasicDatabase database : getDatabases()) {
      if (database.isCurrent()) return database;
    }
    return null;
  }

  @Override
  default @NotNull com.intellij.util.containers.JBIterable<BasicDatabase> getAllDatabases() {
    return com.intellij.util.containers.JBIterable.from(getDatabases());
  }
}
