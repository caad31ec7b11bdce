package com.intellij.database.view.models.builder;

import com.intellij.database.schemaEditor.model.build.DeBuilderBase;
import com.intellij.database.view.models.TableKeyEditorModel;

import org.jetbrains.annotations.NotNull;

/**
 * Fluent builder over the editor model of a key.
 */
public abstract class KeyModelBuilder<Self extends KeyModelBuilder<?>> extends DeBuilderBase<Self> {
  /**
   * The key model the builder works on; Self is the concrete subclass, so chained calls keep its
   * type.
   */
  protected final TableKeyEditorModel myKeyModel;

  protected KeyModelBuilder(@NotNull TableKeyEditorModel model) {
    myKeyModel = model;
  }
}
