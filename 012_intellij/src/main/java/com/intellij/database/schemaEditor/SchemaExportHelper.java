package com.intellij.database.schemaEditor;

/**
 * Exports database model elements into one schema editor model (see {@link SchemaExporters}).
 */
public interface SchemaExportHelper {
}
