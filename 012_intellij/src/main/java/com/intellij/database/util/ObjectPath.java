package com.intellij.database.util;

import com.intellij.database.model.ObjectKind;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The names and kinds of an object and of its parents up to the database or schema it lives in; paths are equal
 * when all their names and kinds are, so they match objects of different models.
 */
public final class ObjectPath {
  public final @NotNull String name;
  public final @NotNull ObjectKind kind;
  /**
   * This is null for the outermost element. Equality and hashing walk the whole chain, so their
   * cost grows with the depth.
   */
  public final @Nullable ObjectPath parent;

  private ObjectPath(@NotNull String name, @NotNull ObjectKind kind, @Nullable ObjectPath parent) {
    this.name = name;
    this.kind = kind;
    this.parent = parent;
  }

  public static @NotNull ObjectPath create(@NotNull String name, @NotNull ObjectKind kind) {
    return new ObjectPath(name, kind, null);
  }

  /**
   * The path of the object named (as written: quoted or not, the name is kept as it is) under the
   * parent path.
   */
  public static @NotNull ObjectPath create(@NotNull String name, @NotNull ObjectKind kind, boolean quoted,
                                           @Nullable String identity, @Nullable ObjectPath parent) {
    return new ObjectPath(name, kind, parent);
  }

  public @NotNull ObjectPath append(@NotNull String name, @NotNull ObjectKind kind) {
    return new ObjectPath(name, kind, this);
  }

  public @NotNull String getName() {
    return name;
  }

  public @NotNull ObjectKind getKind() {
    return kind;
  }

  public @Nullable ObjectPath getParent() {
    return parent;
  }

  /**
   * The nearest path of the kind among this one (unless strict) and its parents.
   */
  public @Nullable ObjectPath findParent(@NotNull ObjectKind kind, boolean strict) {
    // When strict, the search starts from the parent, so a path of the kind is never its own
    // answer.
    for (ObjectPath p = strict ? parent : this; p != null; p = p.parent) {
      if (p.kind == kind) return p;
    }
    return null;
  }

  /**
   * The names from the outermost parent down, separated by dots.
   */
  public @NotNull String getDisplayName() {
    // Names are joined unquoted, so different paths can display alike. Schema "a.b" with table
    // "c", and schema "a" with table "b.c", both give "a.b.c".
    return parent == null ? name : parent.getDisplayName() + "." + name;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof ObjectPath)) return false;
    ObjectPath p = (ObjectPath)o;
    // Parents are compared recursively up to the outermost one, so paths equal only when whole
    // chains match.
    return name.equals(p.name) && kind == p.kind && Objects.equals(parent, p.parent);
  }

  @Override
  public int hashCode() {
    // This matches equals: name, kind, and the parent's hash, which Objects.hashCode makes 0 for
    // no parent.
    return (name.hashCode() * 31 + kind.hashCode()) * 31 + Objects.hashCode(parent);
  }

  @Override
  public String toString() {
    // This gives the kind, a space, then the dotted display name.
    return kind + " " + getDisplayName();
  }
}
