package com.intellij.database.model;

import com.intellij.openapi.util.Comparing;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A name of a database object as SQL text gives it: the name, and whether it was quoted (a quoted
 * name matches exactly, a plain one by the DBMS's case rules).
 */
public final class ObjectName {
  public static final ObjectName[] EMPTY_ARRAY = new ObjectName[0];

  public final @NotNull String name;
  public final boolean quoted;

  public ObjectName(@NotNull String name, boolean quoted) {
    this.name = name;
    this.quoted = quoted;
  }

  /**
   * A quoted name, or null for a null name.
   */
  public static @Nullable ObjectName quoted(@Nullable String name) {
    // Keeps the name as given; no quotes are stripped.
    return name == null ? null : new ObjectName(name, true);
  }

  /**
   * A plain (unquoted) name, or null for a null name.
   */
  public static @Nullable ObjectName plain(@Nullable String name) {
    return name == null ? null : new ObjectName(name, false);
  }

  public static ObjectName @NotNull [] toArray(@NotNull Iterable<ObjectName> names) {
    List<ObjectName> list = new ArrayList<>();
    for (ObjectName name : names) list.add(name);
    // Copies into a new array in iteration order; an empty iterable gives a zero-length array.
    return list.toArray(EMPTY_ARRAY);
  }

  /**
   * Whether the other name names the same object: exactly when either is quoted, else ignoring case.
   */
  public boolean matches(@NotNull String other, boolean otherQuoted) {
    // Case is ignored only when both sides are plain.
    return Comparing.strEqual(name, other, quoted || otherQuoted);
  }

  @Override
  public boolean equals(Object o) {
    // Unlike matches, this is exact: "a" and "A" differ, and so do quoted and plain forms of one
    // name.
    return o instanceof ObjectName && quoted == ((ObjectName)o).quoted && name.equals(((ObjectName)o).name);
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, quoted);
  }

  @Override
  public String toString() {
    return quoted ? "\"" + name + "\"" : name;
  }
}
