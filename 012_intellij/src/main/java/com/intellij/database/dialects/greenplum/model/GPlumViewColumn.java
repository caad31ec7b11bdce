/*
 * A Greenplum view column in the database model, whose default methods supply fixed values: kind
 * COLUMN, no families, position 0, no comment, no data type, nullable, and state number 0. The
 * parent view comes from the abstract getParent, and getView, getMajorObject and getSchema all
 * derive from it. exportProperties passes the consumer only those properties whose current value
 * differs from its default. getPropertyNames lists the same nine names in the same order as the
 * export.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseViewColumn;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GPlumViewColumn extends PgGPlumBaseViewColumn {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.COLUMN;
  }

  @Override
  default @Nullable GPlumView getView() {
    // getParent is the only abstract link upward, so implementers decide which view owns the
    // column; every other navigation method builds on this one.
    return getParent();
  }

  @Override
  default @Nullable GPlumView getMajorObject() {
    return getView();
  }

  @Override
  default @Nullable PositioningNamingFamily<@NotNull ? extends GPlumViewColumn> getParentFamily() {
    return null;
  }

  @Override
  @Nullable GPlumView getParent();

  @Override
  default @Nullable GPlumSchema getSchema() {
    // A column with no parent view yields a null schema instead of failing, which suits detached
    // or partly built model objects.
    GPlumView view = getView();
    return view != null ? view.getSchema() : null;
  }

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Collections.emptyList();
  }

  @Override
  default @NotNull List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
    return Collections.emptyList();
  }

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
  default long getStateNumber() {
    return 0L;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    short e_Position = getPosition();
    // Zero is the default position, so it is left out of the export; a column at position 3 would
    // export "Position" with the converted value 3.
    if (e_Position != 0) consumer.accept("Position", PropertyConverter.export(e_Position));
    String e_Name = getName();
    // A name is exported only when present and not the shared NO_NAME constant, which marks an
    // unnamed element.
    if (e_Name != null && e_Name != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(e_Name));
    boolean e_NameSurrogate = isNameSurrogate();
    if (e_NameSurrogate) consumer.accept("NameSurrogate", PropertyConverter.export(e_NameSurrogate));
    boolean e_NameScripted = isNameScripted();
    if (e_NameScripted) consumer.accept("NameScripted", PropertyConverter.export(e_NameScripted));
    boolean e_NameQuoted = isNameQuoted();
    if (e_NameQuoted) consumer.accept("NameQuoted", PropertyConverter.export(e_NameQuoted));
    String e_Comment = getComment();
    if (e_Comment != null) consumer.accept("Comment", PropertyConverter.export(e_Comment));
    DataType e_DataType = getDataType();
    // NO_DATA_TYPE is what getDataType returns by default, so an untyped column exports no
    // DataType entry at all.
    if (e_DataType != null && e_DataType != ModelConsts.NO_DATA_TYPE) consumer.accept("DataType", PropertyConverter.export(e_DataType));
    boolean e_NotNull = isNotNull();
    if (e_NotNull) consumer.accept("NotNull", PropertyConverter.export(e_NotNull));
    long e_StateNumber = getStateNumber();
    // A zero state number counts as unset, so only nonzero values reach the consumer.
    if (e_StateNumber != 0L) consumer.accept("StateNumber", PropertyConverter.export(e_StateNumber));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // This list must stay in step with exportProperties, which uses the same names in the same
    // order.
    return Arrays.asList("Position", "Name", "NameSurrogate", "NameScripted", "NameQuoted",
                         "Comment", "DataType", "NotNull", "StateNumber");
  }
}
