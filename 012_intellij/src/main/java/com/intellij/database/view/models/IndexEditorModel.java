package com.intellij.database.view.models;

import com.intellij.database.schemaEditor.model.DeIndex;

import org.jetbrains.annotations.NotNull;

/**
 * The editor model of a table's index (its object is changed in place).
 */
public class IndexEditorModel extends EditorModelBase<DeIndex> {
  /**
   * Made by EditorModelsCache, so every editor of one index shares this model.
   */
  public IndexEditorModel(@NotNull DeIndex object, @NotNull EditorModelsCache modelsCache) {
    super(object, modelsCache);
  }
}
