package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How an Oracle cluster stores its rows: by a cluster index or by a hash.
 */
public enum ClusterType {
  INDEX, HASH;

  /**
   * The type by its name (any case, as exported), or null.
   */
  public static @Nullable ClusterType of(@Nullable String text) {
    // Surrounding blanks are ignored; a null or unknown text gives null rather than an exception.
    if (text == null) return null;
    for (ClusterType t : values()) {
      if (t.name().equalsIgnoreCase(text.trim())) return t;
    }
    return null;
  }
}
