package com.intellij.database.model.properties;

/**
 * The sort of an Oracle collection type.
 */
public enum OraCollectionTypeKind {
  /**
   * VARRAY is declared first, so its ordinal is 0.
   */
  VARRAY, TABLE
}
