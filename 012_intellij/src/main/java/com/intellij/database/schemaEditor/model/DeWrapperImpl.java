/*
 * Generic wrapper node typed by the element it wraps. It adds only these overrides to DeWrapper,
 * and subclasses refine emptyClone to return their own type.
 */
package com.intellij.database.schemaEditor.model;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DeWrapperImpl<Das extends BasicElement> extends DeWrapper {
  public DeWrapperImpl(@NotNull DeModel model) {
    super(model);
  }

  public DeWrapperImpl(@NotNull String name, @NotNull DeModel model, @Nullable DeObject parent) {
    super(name, model, parent);
  }

  @Nullable
  @Override
  public DeObject getParent() {
    return super.getParent();
  }

  @NotNull
  @Override
  public DeObject emptyClone(@NotNull DeModel model) {
    return new DeWrapperImpl(model);
  }

  @NotNull
  @Override
  public ObjectKind getKind() {
    // The kind is resolved by getPrevKind, given ObjectKind.NONE.
    return getPrevKind(ObjectKind.NONE);
  }
}
