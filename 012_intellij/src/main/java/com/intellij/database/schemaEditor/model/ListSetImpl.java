package com.intellij.database.schemaEditor.model;

import java.util.LinkedHashSet;

import org.jetbrains.annotations.NotNull;

/**
 * LinkedHashSet keeps insertion order; adding an element again keeps its first position.
 */
public class ListSetImpl<T> extends LinkedHashSet<T> implements ListSet<T> {
  public static <T> @NotNull ListSet<T> create() {
    return new ListSetImpl<>();
  }
}
