package com.intellij.database.model;

import org.jetbrains.annotations.Nullable;

/**
 * A type a user defined (an object type, a table type, a domain).
 */
public interface DasUserDefinedType extends DasObject {
  /**
   * The type's definition as SQL text gives it, or null.
   */
  @Nullable String getSpecification();
}
