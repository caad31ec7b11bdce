package com.intellij.database.schemaEditor.model;

import com.intellij.database.model.basic.BasicRoutine;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Routine entry in the editor model (the owner of arguments), typed to BasicRoutine through its generic parameter.
 */
public class DeRoutine extends DeWrapperImpl<BasicRoutine> {
  public DeRoutine(@NotNull DeModel model) {
    super(model);
  }

  public DeRoutine(@NotNull String name, @NotNull DeModel model, @Nullable DeObject parent) {
    super(name, model, parent);
  }

  @NotNull
  @Override
  public DeObject emptyClone(@NotNull DeModel model) {
    // Only the model is set; copyFrom fills in the name, comment, parent and edited object.
    return new DeRoutine(model);
  }
}
