package com.intellij.database.schemaEditor;

import com.intellij.database.schemaEditor.model.DeModel;
import com.intellij.database.view.editors.DatabaseEditorContext;

import org.jetbrains.annotations.NotNull;

/**
 * A DBMS's exporters of database model elements into the schema editor's model.
 */
public interface SchemaExporters {
  /**
   * The helper that exports elements of the context's database into the editor model.
   */
  @NotNull SchemaExportHelper createHelper(@NotNull DatabaseEditorContext context, @NotNull DeModel model);

  /**
   * The helper that exports a data source's plain model elements (the model helpers' exportLightExport is handed one).
   */
  interface BasicSchemaExportHelper extends SchemaExportHelper {
  }
}
