package com.intellij.sql.util;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * A template of the names given to generated objects (keys, indices): text with variables in braces, e.g.
 * "{table}_{columns}_index". Each kind of template tells the variables it knows.
 */
public abstract class NameTemplate {
  /**
   * Insertion-ordered, so the variables are listed in the order the subclass gives them.
   */
  private final Map<String, String> myVariables = new LinkedHashMap<>();

  protected NameTemplate(@NotNull String... namesAndDescriptions) {
    // Arguments are name/description pairs, and an odd last argument is ignored. A repeated name
    // keeps its first position but takes the last description.
    for (int i = 0; i + 1 < namesAndDescriptions.length; i += 2) myVariables.put(namesAndDescriptions[i], namesAndDescriptions[i + 1]);
  }

  /**
   * The variables by name, each with what it stands for.
   */
  public @NotNull Map<String, String> getVariables() {
    // A read-only view; callers cannot add or change variables.
    return Collections.unmodifiableMap(myVariables);
  }

  public static class PrimaryKeyNameTemplate extends NameTemplate {
    public PrimaryKeyNameTemplate() {
      super("table", "the table's name");
    }
  }

  public static class ForeignKeyNameTemplate extends NameTemplate {
    public ForeignKeyNameTemplate() {
      super("table", "the table's name", "target", "the referenced table's name", "columns", "the key's columns, joined by '_'");
    }
  }

  public static class IndexNameTemplate extends NameTemplate {
    public IndexNameTemplate() {
      super("table", "the table's name", "columns", "the index's columns, joined by '_'");
    }
  }
}
