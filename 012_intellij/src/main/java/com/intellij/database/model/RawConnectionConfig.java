package com.intellij.database.model;

import org.jetbrains.annotations.Nullable;

/**
 * How a data source connects: its URL, user and driver class. It is the data source object itself (so a call on a
 * data source picks the overloads made for connection settings).
 */
public interface RawConnectionConfig extends DasObject {
  /**
   * Each of the three may be null; callers must handle every one being absent.
   */
  @Nullable String getUrl();

  @Nullable String getUsername();

  @Nullable String getDriverClass();
}
