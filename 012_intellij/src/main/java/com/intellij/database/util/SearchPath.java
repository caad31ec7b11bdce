package com.intellij.database.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where unqualified names are looked for, in order: paths of namespaces (a database, a schema of
 * a database...).
 */
public final class SearchPath {
  /**
   * This shared empty instance is what of() returns for no elements. Equality is by elements, so
   * any empty path equals it.
   */
  public static final SearchPath EMPTY = new SearchPath(Collections.emptyList());

  public final @NotNull List<ObjectPath> elements;

  private SearchPath(@NotNull List<ObjectPath> elements) {
    this.elements = elements;
  }

  public static @NotNull SearchPath of(ObjectPath @NotNull ... elements) {
    // The array is cloned so later changes by the caller do not reach the path. Arrays.asList
    // accepts null elements.
    return elements.length == 0 ? EMPTY : new SearchPath(Collections.unmodifiableList(Arrays.asList(elements.clone())));
  }

  public static @NotNull SearchPath of(@NotNull List<ObjectPath> elements) {
    // List.copyOf makes an immutable copy and throws NullPointerException on a null element,
    // unlike the array variant.
    return elements.isEmpty() ? EMPTY : new SearchPath(List.copyOf(elements));
  }

  public @NotNull List<ObjectPath> getElements() {
    return elements;
  }

  /**
   * The elements of the path, none for no path.
   */
  public static @NotNull List<ObjectPath> getElements(@Nullable SearchPath path) {
    return path == null ? Collections.emptyList() : path.elements;
  }

  /**
   * The first element (where unqualified names are looked up and created), null for an empty path.
   */
  public @Nullable ObjectPath getCurrent() {
    return elements.isEmpty() ? null : elements.get(0);
  }

  /**
   * The current element of the path, null for no path.
   */
  public static @Nullable ObjectPath getCurrent(@Nullable SearchPath path) {
    return path == null ? null : path.getCurrent();
  }

  public boolean isEmpty() {
    return elements.isEmpty();
  }

  @Override
  public boolean equals(Object o) {
    // Two paths are equal when they hold the same paths in the same order.
    return o instanceof SearchPath && elements.equals(((SearchPath)o).elements);
  }

  @Override
  public int hashCode() {
    return elements.hashCode();
  }

  @Override
  public String toString() {
    return elements.toString();
  }
}
