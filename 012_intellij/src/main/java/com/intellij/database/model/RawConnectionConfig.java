package com.intellij.database.model;

import org.jetbrains.annotations.Nullable;

/**
 * How a data source connects: its URL and user.
 */
public interface RawConnectionConfig {
  @Nullable String getUrl();

  @Nullable String getUserName();
}
