/*
 * Holds an editable column's type text, default value and flag set, and supports copying them and
 * detecting changes to them. copyFrom replaces all three from another column after the superclass
 * copy. isAlteredIgnoringChild reports a change when any of them differs or the superclass finds
 * one. The type text stays a plain string and is parsed into a DataType only when getDataType is
 * called.
 */
package com.intellij.database.schemaEditor.model;

import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicTypedElement;
import com.intellij.database.model.properties.DataTypeFactory;
import com.intellij.database.util.DasUtil;
import com.intellij.openapi.util.Comparing;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DeColumn extends DeTableChild {
  public enum Flag {NOT_NULL, AUTO_INC}

  /**
   * Unparsed type text, starting as int; it is parsed only by getDataType.
   */
  public @NotNull String dataType = "int";
  public @Nullable String defaultValue = null;
  /**
   * The field is final, so copyFrom clears and refills this set instead of assigning a new one.
   */
  public final @NotNull Set<Flag> flags = ContainerUtil.newHashSet();

  protected DeColumn(@NotNull DeModel model) {
    super(model);
  }

  public DeColumn(@NotNull String name, @NotNull DeTable parent, @NotNull DeModel model) {
    super(name, parent, model);
  }

  @Override
  public @Nullable DeColumn getEditedDeObject() {
    return (DeColumn)super.getEditedDeObject();
  }

  @Override
  public @Nullable BasicTypedElement getEditedBasic() {
    return (BasicTypedElement)super.getEditedBasic();
  }

  @Override
  public boolean isAlteredIgnoringChild(@NotNull DeObject other,
                                        @NotNull Collection<? extends DeObject> children,
                                        @NotNull Collection<? extends DeObject> otherChildren) {
    DeColumn otherColumn = (DeColumn)other;
    // Flags are compared by elements, so their order is ignored. A null defaultValue on both sides
    // counts as equal.
    return !dataType.equals(otherColumn.dataType)
           || !Comparing.equal(defaultValue, otherColumn.defaultValue)
           || !Comparing.haveEqualElements(flags, otherColumn.flags) || super.isAlteredIgnoringChild(other, children, otherChildren);
  }

  @Override
  public @NotNull DeObject emptyClone(@NotNull DeModel model) {
    return new DeColumn(model);
  }

  public boolean isInTable() {
    // The check uses the parent table's columns list, so a column that names the table but was
    // removed from its list reports false.
    return table.columns.contains(this);
  }

  @Override
  public @NotNull DeObject copyFrom(@NotNull DeObject obj, boolean withChildren, @NotNull DeCopier copier) {
    super.copyFrom(obj, withChildren, copier);
    DeColumn col = (DeColumn)obj;
    dataType = col.dataType;
    defaultValue = col.defaultValue;
    // The set is cleared first so that no flag from this column survives the copy.
    flags.clear();
    flags.addAll(col.flags);
    return this;
  }

  public @NotNull DataType getDataType() {
    // A type string that DataTypeFactory rejects with IllegalArgumentException reaches callers as
    // UnsupportedOperationException wrapping that cause.
    try {
      return DataTypeFactory.of(dataType);
    }
    catch (IllegalArgumentException e) {
      throw new UnsupportedOperationException(e);
    }
  }

  public boolean isNotNull() {
    return flags.contains(Flag.NOT_NULL);
  }

  @Override
  public @NotNull ObjectKind getKind() {
    return ObjectKind.COLUMN;
  }

  public boolean isComputed() {
    Object target = getEditedObject();
    // tryCast yields null when there is no edited object or it is not a DasColumn, and that null
    // is passed on to DasUtil.isComputed.
    DasColumn column = ObjectUtils.tryCast(target, DasColumn.class);
    return DasUtil.isComputed(column);
  }
}
