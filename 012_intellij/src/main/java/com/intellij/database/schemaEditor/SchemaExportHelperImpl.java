package com.intellij.database.schemaEditor;

import com.intellij.database.schemaEditor.model.DeModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SchemaExportHelperImpl implements SchemaExportHelper {
  private final DeModel myModel;
  private final SchemaExportHelper myNext;

  private SchemaExportHelperImpl(@NotNull DeModel model, @Nullable SchemaExportHelper next) {
    myModel = model;
    myNext = next;
  }

  /**
   * The helper of a model layered over another editor model: it exports into the layer, through the inner model's helper.
   */
  @NotNull
  public static SchemaExportHelper createChained(@NotNull DeModel model) {
    DeModel inner = model.getDeModel();
    return new SchemaExportHelperImpl(model, inner == null ? null : inner.getExportHelper());
  }
}
