package com.intellij.database.view.models;

import com.intellij.database.schemaEditor.model.DeColumn;

import org.jetbrains.annotations.NotNull;

/**
 * The editor model of a table's column (its object is changed in place).
 */
public class ColumnEditorModel extends EditorModelBase<DeColumn> {
  /**
   * Made by EditorModelsCache, so every editor of one column shares this model.
   */
  public ColumnEditorModel(@NotNull DeColumn object, @NotNull EditorModelsCache modelsCache) {
    super(object, modelsCache);
  }
}
