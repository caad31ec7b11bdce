/*
 * Wraps a view element as a schema editor node; emptyClone returns a DeView, so copies keep the
 * view type instead of the base wrapper.
 */
package com.intellij.database.schemaEditor.model;

import com.intellij.database.model.basic.BasicView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DeView extends DeWrapperImpl<BasicView> {
  public DeView(@NotNull DeModel model) {
    super(model);
  }

  public DeView(@NotNull String name, @NotNull DeModel model, @Nullable DeObject parent) {
    super(name, model, parent);
  }

  @NotNull
  @Override
  public DeObject emptyClone(@NotNull DeModel model) {
    return new DeView(model);
  }
}
