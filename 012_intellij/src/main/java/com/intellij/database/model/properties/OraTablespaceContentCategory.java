package com.intellij.database.model.properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What an Oracle tablespace holds; {@link #code} is written in the serialized form.
 */
public enum OraTablespaceContentCategory {
  PERMANENT('P'), TEMPORARY('T'), UNDO('U');

  public final char code;

  OraTablespaceContentCategory(char code) {
    this.code = code;
  }

  /**
   * The category with that letter (any case), or null.
   */
  public static @Nullable OraTablespaceContentCategory of(char code) {
    // Upper-casing lets 't' find TEMPORARY. Letters other than P, T and U give null.
    char c = Character.toUpperCase(code);
    for (OraTablespaceContentCategory t : values()) {
      if (t.code == c) return t;
    }
    return null;
  }
}
