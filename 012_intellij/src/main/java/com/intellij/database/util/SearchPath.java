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
  public static final SearchPath EMPTY = new SearchPath(Collections.emptyList());

  private final List<ObjectPath> myElements;

  private SearchPath(@NotNull List<ObjectPath> elements) {
    myElements = elements;
  }

  public static @NotNull SearchPath of(ObjectPath @NotNull ... elements) {
    return elements.length == 0 ? EMPTY : new SearchPath(Collections.unmodifiableList(Arrays.asList(elements.clone())));
  }

  public static @NotNull SearchPath of(@NotNull List<ObjectPath> elements) {
    return elements.isEmpty() ? EMPTY : new SearchPath(List.copyOf(elements));
  }

  public @NotNull List<ObjectPath> getElements() {
    return myElements;
  }

  /**
   * The elements of the path, none for no path.
   */
  public static @NotNull List<ObjectPath> getElements(@Nullable SearchPath path) {
    return path == null ? Collections.emptyList() : path.myElements;
  }

  /**
   * The first element (where unqualified names are looked up and created), null for an empty path.
   */
  public @Nullable ObjectPath getCurrent() {
    return myElements.isEmpty() ? null : myElements.get(0);
  }

  public boolean isEmpty() {
    return myElements.isEmpty();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof SearchPath && myElements.equals(((SearchPath)o).myElements);
  }

  @Override
  public int hashCode() {
    return myElements.hashCode();
  }

  @Override
  public String toString() {
    return myElements.toString();
  }
}
