/*
 * Describes a column of a SQL Server view as a leaf of the database model. Its parent is the view,
 * and its schema is the view's schema. It has no child families. Position, comment, data type and
 * not-null fall back to empty defaults unless an implementation overrides them. exportProperties
 * reads those getters and passes a property to the consumer only when its value differs from the
 * default, in the same order that getPropertyNames lists them.
 */
package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MsViewColumn extends MsTableOrViewColumn, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.COLUMN;
  }

  /**
   * Same value as getParent, typed as a view; it is null when the column is not attached to a
   * view.
   */
  default @Nullable MsView getView() {
    return getParent();
  }

  @Override
  @Nullable MsView getParent();

  @Override
  default @Nullable MsView getMajorObject() {
    return getView();
  }

  @Override
  default @Nullable PositioningNamingFamily<? extends @NotNull MsViewColumn> getParentFamily() {
    // A null family means the column is not positioned or named through a parent family
    // collection.
    return null;
  }

  @Override
  default @Nullable MsSchema getSchema() {
    // A detached column with no view yields a null schema rather than failing.
    MsView view = getView();
    return view != null ? view.getSchema() : null;
  }

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Collections.emptyList();
  }

  @Override
  default @NotNull List<? extends @NotNull Family<? extends BasicElement>> getFamilies() {
    return Collections.emptyList();
  }

  /**
   * Zero acts as the "no position" default, and exportProperties skips it.
   */
  @Override
  default short getPosition() {
    return 0;
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default @NotNull DataType getDataType() {
    return ModelConsts.NO_DATA_TYPE;
  }

  @Override
  default boolean isNotNull() {
    return false;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    short position = getPosition();
    if (position != 0) consumer.accept("Position", PropertyConverter.export(position));
    String name = getName();
    // The check against NO_NAME compares references, so only that shared sentinel instance is
    // skipped, not an equal string.
    if (name != null && name != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(name));
    boolean nameSurrogate = isNameSurrogate();
    if (nameSurrogate) consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
    boolean nameScripted = isNameScripted();
    if (nameScripted) consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
    boolean nameQuoted = isNameQuoted();
    if (nameQuoted) consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
    String comment = getComment();
    if (comment != null) consumer.accept("Comment", PropertyConverter.export(comment));
    DataType dataType = getDataType();
    // Identity comparison against the NO_DATA_TYPE sentinel keeps the default type out of the
    // export.
    if (dataType != null && dataType != ModelConsts.NO_DATA_TYPE) consumer.accept("DataType", PropertyConverter.export(dataType));
    boolean notNull = isNotNull();
    if (notNull) consumer.accept("NotNull", PropertyConverter.export(notNull));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // These keys match the ones exportProperties may emit, in the same order.
    return Arrays.asList("Position", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "DataType", "NotNull");
  }
}
