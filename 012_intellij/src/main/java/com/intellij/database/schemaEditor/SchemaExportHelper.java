package com.intellij.database.schemaEditor;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.schemaEditor.model.DeObject;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Exports database model elements into one schema editor model (see {@link SchemaExporters}).
 */
public interface SchemaExportHelper {
  /**
   * The editor model's object that edits the element (exported once: a second call gives the same object), with its children
   * when asked; its parents are exported without theirs.
   */
  @Contract("null, _ -> null")
  @Nullable DeObject export(@Nullable BasicElement element, boolean withChildren);

  /**
   * Whether the element is of a kind this helper exports.
   */
  boolean canExport(@NotNull BasicElement element);
}
