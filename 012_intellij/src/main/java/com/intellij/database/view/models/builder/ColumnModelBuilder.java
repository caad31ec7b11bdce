package com.intellij.database.view.models.builder;

import com.intellij.database.schemaEditor.model.build.DeBuilderBase;
import com.intellij.database.view.models.ColumnEditorModel;

import org.jetbrains.annotations.NotNull;

/**
 * Fluent builder over the editor model of a column.
 */
public abstract class ColumnModelBuilder<Self extends ColumnModelBuilder<?>> extends DeBuilderBase<Self> {
  /**
   * The column model the builder works on; Self is the concrete subclass, so chained calls keep
   * its type.
   */
  protected final ColumnEditorModel myColumnModel;

  protected ColumnModelBuilder(@NotNull ColumnEditorModel model) {
    myColumnModel = model;
  }
}
