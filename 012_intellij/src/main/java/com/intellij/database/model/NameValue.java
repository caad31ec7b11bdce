package com.intellij.database.model;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A named value, such as an option of a table or a server.
 */
public final class NameValue {
  public final @NotNull String name;
  public final @NotNull String value;

  public NameValue(@NotNull String name, @NotNull String value) {
    this.name = name;
    this.value = value;
  }

  @Override
  public boolean equals(Object o) {
    // Both parts are compared case-sensitively, so one option with two values gives two unequal
    // objects.
    return o instanceof NameValue && name.equals(((NameValue)o).name) && value.equals(((NameValue)o).value);
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, value);
  }

  @Override
  public String toString() {
    // For example a=1.
    return name + "=" + value;
  }

  public @NotNull String getName() {
    return name;
  }

  public @NotNull String getValue() {
    return value;
  }
}
