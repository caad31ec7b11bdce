package com.intellij.database.schemaEditor.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An object of a table in the editor's model (a column, key, index, foreign key or constraint).
 */
public abstract class DeTableChild extends DeObject {
  /**
   * Not final: null after the model-only constructor until copyFrom sets it.
   */
  public DeTable table;

  protected DeTableChild(@NotNull DeModel model) {
    super(model);
  }

  protected DeTableChild(@NotNull String name, @NotNull DeTable table, @NotNull DeModel model) {
    super(name, model);
    this.table = table;
  }

  @Override
  public @Nullable DeObject getParent() {
    return table;
  }

  @Override
  public @NotNull DeObject copyFrom(@NotNull DeObject obj, boolean withChildren, @NotNull DeCopier copier) {
    super.copyFrom(obj, withChildren, copier);
    // The table is taken without its children, so copying a key or column does not copy the whole
    // table; an existing copy is reused.
    table = copier.copy(((DeTableChild)obj).table, false);
    return this;
  }
}
