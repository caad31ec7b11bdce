package com.intellij.database.model.basic;

import org.jetbrains.annotations.Nullable;

/**
 * An object that lives in a schema.
 */
public interface BasicSchemaObject extends BasicElement {
  default @Nullable String getSchemaName() {
    // Null when the object sits in no schema.
    BasicSchema schema = getSchema();
    return schema == null ? null : schema.getName();
  }
}
