/*
 * Describes a column that belongs to a Spark view. The view is its parent, and its major object
 * too. The schema is reached through that view and is null if there is no view. The column has no
 * child families. Its default position (0), comment (null) and data type (NO_DATA_TYPE) are all
 * treated as unset by exportProperties. A column that keeps these defaults exports at most its
 * name and name flags.
 */
package com.intellij.database.dialects.spark.model;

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

public interface SparkViewColumn
  extends SparkLikeColumn,
          HiveBaseViewColumn {
  @NotNull
  @Override
  default ObjectKind getKind() {return ObjectKind.COLUMN;}

  @Nullable
  @Override
  default SparkView getView() {
    return getParent();
  }

  @Nullable
  @Override
  SparkView getParent();

  /**
   * Lookups for the owning object go to the view, the same object that getView returns.
   */
  @Nullable
  @Override
  default SparkView getMajorObject() {
    return getView();
  }

  @Nullable
  @Override
  default PositioningNamingFamily<? extends SparkViewColumn> getParentFamily() {
    return null;
  }

  /**
   * The lookup has two steps. If the column has no view, the result is null and view.getSchema is
   * never called. If it has a view, the result is that view's schema, which may also be null.
   */
  @Nullable
  @Override
  default SparkSchema getSchema() {
    SparkView view = getView();
    return view != null ? view.getSchema() : null;
  }

  @NotNull
  @Override
  default List<ObjectKind> getFamilyKinds() {
    return Collections.emptyList();
  }

  @NotNull
  @Override
  default List<? extends Family<? extends BasicElement>> getFamilies() {
    return Collections.emptyList();
  }

  /**
   * Zero counts as unset, because exportProperties skips it. A position of 3 is exported as
   * "Position", but 0 writes nothing.
   */
  @Override
  default short getPosition() {
    return 0;
  }

  @Nullable
  @Override
  default String getComment() {
    return null;
  }

  @NotNull
  @Override
  default DataType getDataType() {
    return ModelConsts.NO_DATA_TYPE;
  }

  /**
   * Position is written first, then the name fields, comment and data type. This matches
   * getPropertyNames and differs from the view, which has no position.
   */
  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    short position = getPosition();
    if (position != 0) consumer.accept("Position", PropertyConverter.export(position));
    String name = getName();
    if (name != null && name != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(name));
    boolean isNameSurrogate = isNameSurrogate();
    if (isNameSurrogate) consumer.accept("NameSurrogate", PropertyConverter.export(isNameSurrogate));
    boolean isNameScripted = isNameScripted();
    if (isNameScripted) consumer.accept("NameScripted", PropertyConverter.export(isNameScripted));
    boolean isNameQuoted = isNameQuoted();
    if (isNameQuoted) consumer.accept("NameQuoted", PropertyConverter.export(isNameQuoted));
    String comment = getComment();
    if (comment != null) consumer.accept("Comment", PropertyConverter.export(comment));
    DataType dataType = getDataType();
    // A null data type and the NO_DATA_TYPE constant are both left out, so only a real type
    // produces a "DataType" entry.
    if (dataType != null && dataType != ModelConsts.NO_DATA_TYPE) consumer.accept("DataType", PropertyConverter.export(dataType));
  }

  @NotNull
  @Override
  default List<String> getPropertyNames() {
    return Arrays.asList("Position", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "DataType");
  }
}
