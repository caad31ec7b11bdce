/*
 * Models a column of a Hive materialized view as a leaf under a HiveMatView. getMatView,
 * getMajorObject and getSchema all derive from getParent, and getSchema walks one step further to
 * the view's own schema. Defaults for position, comment and data type are the values
 * exportProperties treats as unset. It therefore emits the name fields plus only the values an
 * implementation overrides, and getPropertyNames lists those seven keys in emitting order.
 */
package com.intellij.database.dialects.hive.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicTableOrViewColumn;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HiveMatViewColumn extends HiveLikeColumn, BasicTableOrViewColumn, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.COLUMN;
  }

  /**
   * @return {@link #getParent()}
   */
  default @Nullable HiveMatView getMatView() {
    // Returns the same object as getParent, typed as the owning materialized view.
    return getParent();
  }

  @Override
  @Nullable HiveMatView getParent();

  @Override
  default @Nullable HiveMatView getMajorObject() {
    return getMatView();
  }

  @Override
  default @Nullable PositioningNamingFamily<? extends @NotNull HiveMatViewColumn> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable HiveSchema getSchema() {
    // This is a two-step lookup, column to view and then view to schema; a column without a view
    // yields null instead of throwing.
    final HiveMatView view = getMatView();
    return (view == null) ? null : view.getSchema();
  }

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    // As a leaf, the column has no child kinds or families.
    return Collections.emptyList();
  }

  @Override
  default @NotNull List<? extends @NotNull Family<? extends @NotNull BasicElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  default short getPosition() {
    // 0 is the unset marker, so only a column reporting a non-zero position exports Position.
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
      // Example: position 3, name "id", null comment and NO_DATA_TYPE emit Position and Name;
      // DataType is left out.
      final short position = getPosition();
      if (position != 0) {
        consumer.accept("Position", PropertyConverter.export(position));
      }
      final String name = getName();
      if (name != null && name != ModelConsts.NO_NAME) {
        consumer.accept("Name", PropertyConverter.export(name));
      }
      final boolean isNameSurrogate = isNameSurrogate();
      if (isNameSurrogate) {
        consumer.accept("NameSurrogate", PropertyConverter.export(isNameSurrogate));
      }
      final boolean isNameScripted = isNameScripted();
      if (isNameScripted) {
        consumer.accept("NameScripted", PropertyConverter.export(isNameScripted));
      }
      final boolean isNameQuoted = isNameQuoted();
      if (isNameQuoted) {
        consumer.accept("NameQuoted", PropertyConverter.export(isNameQuoted));
      }
      final String comment = getComment();
      if (comment != null) {
        consumer.accept("Comment", PropertyConverter.export(comment));
      }
      final DataType dataType = getDataType();
      // DataType is exported only for a real type, not for null or the NO_DATA_TYPE instance,
      // which is compared by reference.
      if (dataType != null && dataType != ModelConsts.NO_DATA_TYPE) {
        consumer.accept("DataType", PropertyConverter.export(dataType));
      }
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
      // This list must stay in step with exportProperties, which writes the same keys in this
      // order.
      return Arrays.asList("Position", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "DataType");
  }
}
