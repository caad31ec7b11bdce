/*
 * Models one argument of a routine in the schema editor; the owning routine is also what getParent
 * returns. An empty clone starts with no routine, and copyFrom later sets it.
 */
package com.intellij.database.schemaEditor.model;

import com.intellij.database.model.DasArgument;
import com.intellij.database.model.ObjectKind;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DeArgument extends DeObject {
  public DeRoutine routine;

  public DeArgument(@NotNull DeModel model) {
    super(model);
  }

  public DeArgument(@NotNull String name, @NotNull DeModel model, @Nullable DeRoutine parent) {
    super(name, model);
    routine = parent;
  }

  @Override
  public @NotNull DeObject emptyClone(@NotNull DeModel model) {
    return new DeArgument(model);
  }

  @Override
  public @Nullable DeObject getParent() {
    return routine;
  }

  public @NotNull DasArgument.Direction getArgumentDirection() {
    // With no edited object the direction defaults to IN. Otherwise the edited object must be a
    // DasArgument, because it is cast before its direction is read.
    return getEditedObject() == null ? DasArgument.Direction.IN : ((DasArgument)getEditedObject()).getArgumentDirection();
  }

  @Override
  public @NotNull DeObject copyFrom(@NotNull DeObject obj, boolean withChildren, @NotNull DeCopier copier) {
    super.copyFrom(obj, withChildren, copier);
    // The routine link is taken from whatever the copier returns for the source's routine, passing
    // on withChildren.
    routine = copier.copy(((DeArgument)obj).routine, withChildren);
    return this;
  }

  @Override
  public @NotNull ObjectKind getKind() {
    return getPrevKind(ObjectKind.ARGUMENT);
  }
}
