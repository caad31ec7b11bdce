package com.intellij.database.view.editors;

/**
 * Where a database object editor works: the project, the data source and its dialect (the schema editor's exporters come from
 * the dialect).
 */
public interface DatabaseEditorContext {
}
