package com.intellij.database.schemaEditor;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.view.editors.DatabaseEditorCapabilities;

import org.jetbrains.annotations.NotNull;

/**
 * A DBMS's schema editor: the exporters of its model into the editor model, and what its editors may change.
 */
public class SchemaEditor {
  private final SchemaExporters myExporters;
  private final DatabaseEditorCapabilities.DbEditorCaps myDbEditorCaps;

  public SchemaEditor(@NotNull SchemaExporters exporters, @NotNull DatabaseEditorCapabilities.DbEditorCaps dbEditorCaps) {
    myExporters = exporters;
    myDbEditorCaps = dbEditorCaps;
  }

  public @NotNull SchemaExporters getExporters() {
    return myExporters;
  }

  /**
   * Whether the editors can edit the element (its kind is one the exporters export).
   */
  public boolean canExport(@NotNull BasicElement element) {
    return SchemaExportHelperImpl.isExportable(element);
  }

  public @NotNull DatabaseEditorCapabilities.DbEditorCaps getDbEditorCaps() {
    return myDbEditorCaps;
  }
}
