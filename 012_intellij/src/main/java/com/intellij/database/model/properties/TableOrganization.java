package com.intellij.database.model.properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How an Oracle table stores its rows; {@link #code} is written in the serialized form.
 */
public enum TableOrganization {
  /**
   * DEFAULT's code is "heap", not its constant name. byCode matches codes only.
   */
  DEFAULT("heap"), INDEX("index"), EXTERNAL("external");

  public final @NotNull String code;

  TableOrganization(@NotNull String code) {
    this.code = code;
  }

  /**
   * The organization with that code (any case); DEFAULT for null or an unknown code.
   */
  public static @NotNull TableOrganization byCode(@Nullable String code) {
    if (code != null) {
      for (TableOrganization t : values()) {
        // The code is trimmed and compared ignoring case, so " INDEX " gives INDEX. Something like
        // "default" matches no code and falls through to DEFAULT.
        if (t.code.equalsIgnoreCase(code.trim())) return t;
      }
    }
    // Null, blank and unknown codes all end here, so the result is never null.
    return DEFAULT;
  }
}
