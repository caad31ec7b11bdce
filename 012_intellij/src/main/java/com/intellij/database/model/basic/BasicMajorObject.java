package com.intellij.database.model.basic;



/**
 * An object of a schema that stands on its own (table, view, routine, sequence).
 */
public interface BasicMajorObject extends BasicSchemaObject {
}
