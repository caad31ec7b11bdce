package com.intellij.database.view.models;

import com.intellij.database.schemaEditor.model.DeForeignKey;

import org.jetbrains.annotations.NotNull;

/**
 * The editor model of a table's foreign key (its object is changed in place).
 */
public class ForeignKeyEditorModel extends EditorModelBase<DeForeignKey> {
  /**
   * Made by EditorModelsCache, so every editor of one foreign key shares this model.
   */
  public ForeignKeyEditorModel(@NotNull DeForeignKey object, @NotNull EditorModelsCache modelsCache) {
    super(object, modelsCache);
  }
}
