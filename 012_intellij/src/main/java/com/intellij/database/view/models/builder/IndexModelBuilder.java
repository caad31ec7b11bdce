package com.intellij.database.view.models.builder;

import com.intellij.database.schemaEditor.model.build.DeBuilderBase;
import com.intellij.database.view.models.IndexEditorModel;

import org.jetbrains.annotations.NotNull;

/**
 * Fluent builder over the editor model of a index.
 */
public abstract class IndexModelBuilder<Self extends IndexModelBuilder<?>> extends DeBuilderBase<Self> {
  /**
   * The index model the builder works on; Self is the concrete subclass, so chained calls keep its
   * type.
   */
  protected final IndexEditorModel myIndexModel;

  protected IndexModelBuilder(@NotNull IndexEditorModel model) {
    myIndexModel = model;
  }
}
