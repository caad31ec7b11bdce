package com.intellij.database.view.models;

import com.intellij.database.schemaEditor.model.DeTableKey;

import org.jetbrains.annotations.NotNull;

/**
 * The editor model of a table's key (its object is changed in place).
 */
public class TableKeyEditorModel extends EditorModelBase<DeTableKey> {
  /**
   * Made by EditorModelsCache, so every editor of one key shares this model.
   */
  public TableKeyEditorModel(@NotNull DeTableKey object, @NotNull EditorModelsCache modelsCache) {
    super(object, modelsCache);
  }
}
