/*
 * Wraps a trigger element as a schema editor node; emptyClone returns a DeTrigger, so copies built
 * from an empty clone keep the trigger type.
 */
package com.intellij.database.schemaEditor.model;

import com.intellij.database.model.basic.BasicTrigger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DeTrigger extends DeWrapperImpl<BasicTrigger> {
  public DeTrigger(@NotNull DeModel model) {
    super(model);
  }

  public DeTrigger(@NotNull String name, @NotNull DeModel model, @Nullable DeObject parent) {
    super(name, model, parent);
  }

  @NotNull
  @Override
  public DeObject emptyClone(@NotNull DeModel model) {
    return new DeTrigger(model);
  }
}
