package com.intellij.database.schemaEditor.model;

import java.util.Set;

/**
 * A set that keeps its elements in the order they were added.
 */
public interface ListSet<T> extends Set<T> {
}
