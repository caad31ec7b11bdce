package com.intellij.database.model.basic;

import org.jetbrains.annotations.Nullable;

/**
 * An object that belongs to a major one (column, key, index, argument).
 */
public interface BasicMinorObject extends BasicSchemaObject {
  /**
   * The major object this one belongs to, the nearest such ancestor.
   */
  default @Nullable BasicMajorObject getMajorObject() {
    // Starts from the parent, never this object, and returns null if no ancestor is major.
    for (BasicElement p = getParent(); p != null; p = p.getParent()) {
      if (p instanceof BasicMajorObject) return (BasicMajorObject)p;
    }
    return null;
  }
}
