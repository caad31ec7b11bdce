/*
 * Describes a column of a Hive view in the database model, mirroring the table column but without
 * the type and sorting attributes. Navigation goes from the column to its parent view and from
 * there to the view's schema, yielding null when the view is missing. exportProperties passes the
 * consumer only values that differ from the defaults given here: position 0, no comment and
 * NO_DATA_TYPE.
 */
package com.intellij.database.dialects.hive.model;

import com.intellij.database.dialects.hivebase.model.HiveBaseViewColumn;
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

public interface HiveViewColumn extends HiveLikeColumn, @NotNull HiveBaseViewColumn {
  @Override
  @NotNull
  default ObjectKind getKind() {
    return ObjectKind.COLUMN;
  }


  @Override
  default @Nullable HiveView getView() {
    // The view is the parent element itself; getMajorObject reuses this, so both return the same
    // object.
    return getParent();
  }


  @Override
  @Nullable HiveView getParent();

  @Override
  default @Nullable HiveView getMajorObject() {
    return getView();
  }
  @Override
  default @Nullable PositioningNamingFamily<@NotNull ? extends HiveViewColumn> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable HiveSchema getSchema() {
    HiveView view = getView();
    // The schema is taken from the view rather than held by the column, and is null when no view
    // is attached.
    return view != null ? view.getSchema() : null;
  }

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Collections.emptyList();
  }

  @Override
  default @NotNull List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
    // View columns own no child families, so both family lists are empty.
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
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    short position = getPosition();
    // Position 0 is the default and is not exported. For example, a column at position 2 emits
    // Position, while one left at 0 emits no entry for it.
    if (position != 0) {
      consumer.accept("Position", PropertyConverter.export(position));
    }
    String name = getName();
    if (name != null && name != ModelConsts.NO_NAME) {
      consumer.accept("Name", PropertyConverter.export(name));
    }
    boolean nameSurrogate = isNameSurrogate();
    if (nameSurrogate) {
      consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
    }
    boolean nameScripted = isNameScripted();
    if (nameScripted) {
      consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
    }
    boolean nameQuoted = isNameQuoted();
    if (nameQuoted) {
      consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
    }
    String comment = getComment();
    if (comment != null) {
      consumer.accept("Comment", PropertyConverter.export(comment));
    }
    DataType dataType = getDataType();
    // Only a data type other than the NO_DATA_TYPE constant object is written.
    if (dataType != null && dataType != ModelConsts.NO_DATA_TYPE) {
      consumer.accept("DataType", PropertyConverter.export(dataType));
    }
  }

  @Override
  default @NotNull List<@NotNull String> getPropertyNames() {
    // Follows the order in which exportProperties emits entries; Type and Sorting are absent
    // because this interface exports neither.
    return Arrays.asList("Position", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "DataType");
  }
}
