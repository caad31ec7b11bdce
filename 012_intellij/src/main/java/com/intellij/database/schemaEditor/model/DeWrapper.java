package com.intellij.database.schemaEditor.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An editor object that stands for a database object the editor has no own model for (a view, a trigger, a routine), kept
 * under its parent.
 */
public abstract class DeWrapper extends DeObject {
  public @Nullable DeObject parent;

  protected DeWrapper(@NotNull DeModel model) {
    super(model);
  }

  protected DeWrapper(@NotNull String name, @NotNull DeModel model, @Nullable DeObject parent) {
    super(name, model);
    this.parent = parent;
  }

  @Override
  public @Nullable DeObject getParent() {
    return parent;
  }

  @Override
  public @NotNull DeObject copyFrom(@NotNull DeObject obj, boolean withChildren, @NotNull DeCopier copier) {
    super.copyFrom(obj, withChildren, copier);
    // The parent is taken without its children; an already copied parent is reused, and a null
    // parent stays null.
    parent = copier.copy(((DeWrapper)obj).parent, false);
    return this;
  }
}
