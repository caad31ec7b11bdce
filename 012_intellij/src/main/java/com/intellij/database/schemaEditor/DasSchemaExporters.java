package com.intellij.database.schemaEditor;

import org.jetbrains.annotations.NotNull;

/**
 * The exporters of a data source's model elements into the schema editor's model that every DBMS shares.
 */
public final class DasSchemaExporters {
  private DasSchemaExporters() {
  }

  /**
   * The exporters of a DBMS with none of its own: each model is exported into through the helper of the model it is layered over.
   */
  public static @NotNull SchemaExporters createDefaultExporters() {
    // The context is ignored, and each model gets a new helper chained to its inner model's
    // helper.
    return (context, model) -> SchemaExportHelperImpl.createChained(model);
  }
}
