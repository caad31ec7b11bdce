package com.intellij.database.schemaEditor;

/**
 * Applies the schema editor's model back to a database model (the model helpers' exportApplyColumn is handed one).
 */
public interface SchemaApplyHelper {
}
