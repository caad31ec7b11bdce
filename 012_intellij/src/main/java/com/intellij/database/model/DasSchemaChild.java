package com.intellij.database.model;

/**
 * An object that lives in a schema without being a table, routine, sequence or type of its own (its element is the
 * generic schema child).
 */
public interface DasSchemaChild extends DasObject {
}
