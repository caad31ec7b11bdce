package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A product's name and version as its driver reports them (the database's, the driver's).
 */
public final class NameVersion {
  public static final NameVersion UNKNOWN = new NameVersion(null, null);

  public final @NotNull String name;
  public final @NotNull String version;

  public NameVersion(@Nullable String name, @Nullable String version) {
    // Null parts become empty strings, so any pair of nulls equals UNKNOWN.
    this.name = name == null ? "" : name;
    this.version = version == null ? "" : version;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof NameVersion && name.equals(((NameVersion)o).name) && version.equals(((NameVersion)o).version);
  }

  @Override
  public int hashCode() {
    return name.hashCode() * 31 + version.hashCode();
  }

  @Override
  public String toString() {
    // Trimmed, so a missing name or version leaves no stray blank at either end.
    return (name + " " + version).trim();
  }
}
