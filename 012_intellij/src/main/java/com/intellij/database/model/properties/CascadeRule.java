package com.intellij.database.model.properties;

/**
 * What a foreign key does to referencing rows when the referenced row is updated or deleted. The constants are written in the serialized form as they stand (lower case).
 */
public enum CascadeRule {
  restrict, cascade, set_null, no_action, set_default
}
