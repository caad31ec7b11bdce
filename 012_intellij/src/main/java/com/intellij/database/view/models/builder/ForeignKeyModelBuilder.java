package com.intellij.database.view.models.builder;

import com.intellij.database.schemaEditor.model.build.DeBuilderBase;
import com.intellij.database.view.models.ForeignKeyEditorModel;

import org.jetbrains.annotations.NotNull;

/**
 * Fluent builder over the editor model of a foreign key.
 */
public abstract class ForeignKeyModelBuilder<Self extends ForeignKeyModelBuilder<?>> extends DeBuilderBase<Self> {
  /**
   * The foreign key model the builder works on; Self is the concrete subclass, so chained calls
   * keep its type.
   */
  protected final ForeignKeyEditorModel myForeignKeyModel;

  protected ForeignKeyModelBuilder(@NotNull ForeignKeyEditorModel model) {
    myForeignKeyModel = model;
  }
}
