/*
 * Models a Redshift view column whose parent is a view, with most properties fixed at defaults: no
 * position, comment, data type, not-null flag or state number. The schema is reached through the
 * parent view. exportProperties sends each property under its name only when it differs from its
 * default, in the same order that getPropertyNames lists.
 */
package com.intellij.database.dialects.redshift.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseViewColumn;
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

public interface RsViewColumn extends PgBaseViewColumn {
  @NotNull
  @Override
  default ObjectKind getKind() {
    return ObjectKind.COLUMN;
  }

  @Nullable
  @Override
  default RsView getView() {
    // getView returns getParent, and getMajorObject returns getView, so all three give the same
    // view or null.
    return getParent();
  }

  @Nullable
  @Override
  RsView getParent();

  @Nullable
  @Override
  default RsView getMajorObject() {
    return getView();
  }

  @Nullable
  @Override
  default PositioningNamingFamily<@NotNull ? extends RsViewColumn> getParentFamily() {
    // No positioning family is given for these columns, and both family lists below are empty.
    return null;
  }

  @Nullable
  @Override
  default RsSchema getSchema() {
    RsView view = getView();
    // A column with no view yields a null schema instead of throwing.
    return view != null ? view.getSchema() : null;
  }

  @NotNull
  @Override
  default List<ObjectKind> getFamilyKinds() {
    return Collections.emptyList();
  }

  @NotNull
  @Override
  default List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
    return Collections.emptyList();
  }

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

  @Override
  default boolean isNotNull() {
    return false;
  }

  @Override
  default long getStateNumber() {
    return 0;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    // Each property is passed to the consumer only when it differs from its default, so a column
    // using every default here exports at most its name and name flags.
    short position = getPosition();
    if (position != 0) consumer.accept("Position", PropertyConverter.export(position));
    String name = getName();
    // The name is compared by reference with ModelConsts.NO_NAME, so only that constant instance
    // is skipped.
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
    // Like the name, the data type is skipped when it is the NO_DATA_TYPE constant, which
    // getDataType returns unless overridden.
    if (dataType != null && dataType != ModelConsts.NO_DATA_TYPE) consumer.accept("DataType", PropertyConverter.export(dataType));
    boolean isNotNull = isNotNull();
    if (isNotNull) consumer.accept("NotNull", PropertyConverter.export(isNotNull));
    long stateNumber = getStateNumber();
    if (stateNumber != 0) consumer.accept("StateNumber", PropertyConverter.export(stateNumber));
  }

  @NotNull
  @Override
  default List<String> getPropertyNames() {
    // Names and order match the keys sent by exportProperties.
    return Arrays.asList("Position", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "DataType", "NotNull", "StateNumber");
  }
}
