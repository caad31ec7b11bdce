/*
 * Represents a table key as a column list whose primary status is not stored. It is derived by
 * identity from the owning table's key set, so setting another primary key flips isPrimary on both
 * the old key and the new one.
 */
package com.intellij.database.schemaEditor.model;

import com.intellij.database.model.ObjectKind;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class DeTableKey extends DeColumnList {
  protected DeTableKey(@NotNull DeModel model) {
    super(model);
  }

  public DeTableKey(@NotNull String name, @NotNull DeTable table, @NotNull DeModel model) {
    super(name, table, model);
  }

  @Override
  @NotNull
  public DeObject emptyClone(@NotNull DeModel model) {
    return new DeTableKey(model);
  }

  @NotNull
  @Override
  public DeObject copyFrom(@NotNull DeObject obj, boolean withChildren, @NotNull DeCopier copier) {
    super.copyFrom(obj, withChildren, copier);
    return this;
  }

  @Override
  public boolean isAlteredIgnoringChild(@NotNull DeObject other, @NotNull Collection<? extends DeObject> children,
                                        @NotNull Collection<? extends DeObject> otherChildren) {
    // A change in primary status alone counts as altered, and it is checked before the inherited
    // comparison.
    return isPrimary() != ((DeTableKey)other).isPrimary() ||
           super.isAlteredIgnoringChild(other, children, otherChildren);
  }

  @NotNull
  @Override
  public ObjectKind getKind() {
    return ObjectKind.KEY;
  }

  public boolean isPrimary() {
    return table.keys.getPrimaryKey() == this;
  }
}
