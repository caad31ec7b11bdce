/*
 * Key constraint over a list of table columns, reporting ObjectKind.KEY. Copying and change
 * detection all come from DeColumnList, and emptyClone gives a bare instance bound to the given
 * model.
 */
package com.intellij.database.schemaEditor.model;

import com.intellij.database.model.ObjectKind;

import org.jetbrains.annotations.NotNull;

public class DeConstraint extends DeColumnList {
  public DeConstraint(@NotNull DeModel model) {
    super(model);
  }

  public DeConstraint(@NotNull String name, @NotNull DeTable table, @NotNull DeModel model) {
    super(name, table, model);
  }

  @Override
  public @NotNull DeObject emptyClone(@NotNull DeModel model) {
    return new DeConstraint(model);
  }

  @Override
  public @NotNull ObjectKind getKind() {
    return ObjectKind.KEY;
  }
}
