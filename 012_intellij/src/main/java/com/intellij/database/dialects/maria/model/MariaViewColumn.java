/*
 * Describes a column of a MariaDB view in the database model, with default methods that fix its
 * kind to COLUMN and derive its view, major object and schema by walking up from getParent. A
 * column has no child families. Its remaining properties default to empty values (position 0, no
 * comment, the NO_DATA_TYPE placeholder, nullable, no default expression), and exportProperties
 * writes only values that differ from these, following the order of getPropertyNames.
 */
package com.intellij.database.dialects.maria.model;

import com.intellij.database.dialects.mysqlbase.model.MysqlBaseViewColumn;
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

public interface MariaViewColumn extends MysqlBaseViewColumn {
  @Override
  @NotNull
  default ObjectKind getKind() {
    return ObjectKind.COLUMN;
  }

  @Nullable
  @Override
  default MariaView getView() {
    return getParent();
  }

  @Nullable
  @Override
  MariaView getParent();

  @Nullable
  @Override
  default MariaView getMajorObject() {
    // The owning view doubles as the major object, so both return null for a column without a
    // parent.
    return getView();
  }

  @Nullable
  @Override
  default PositioningNamingFamily<@NotNull ? extends MariaViewColumn> getParentFamily() {
    return null;
  }

  @Nullable
  @Override
  default MariaSchema getSchema() {
    MariaView view = getView();
    // Two-step lookup from column to view to schema: null when the column has no view, otherwise
    // whatever the view reports, which may itself be null.
    return view != null ? view.getSchema() : null;
  }

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    // No nested objects: kinds and families stay empty lists together.
    return Collections.emptyList();
  }

  @Override
  default @NotNull List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  default short getPosition() {
    // Position 0 is both the default and the value exportProperties skips, so a column keeping
    // this default never exports a Position.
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

  @Nullable
  @Override
  default String getDefaultExpression() {
    return null;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    short position = getPosition();
    // Position comes first in the export, matching its first place in getPropertyNames; a column
    // at position 3 emits Position before Name.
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
    // The null check covers overrides that return null despite the annotation, and the identity
    // check drops the placeholder type.
    if (dataType != null && dataType != ModelConsts.NO_DATA_TYPE) {
      consumer.accept("DataType", PropertyConverter.export(dataType));
    }
    boolean notNull = isNotNull();
    // NotNull is emitted only when true, so a column keeping the nullable default reports nothing
    // here.
    if (notNull) {
      consumer.accept("NotNull", PropertyConverter.export(notNull));
    }
    String defaultExpression = getDefaultExpression();
    if (defaultExpression != null) {
      consumer.accept("DefaultExpression", PropertyConverter.export(defaultExpression));
    }
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays
      .asList("Position", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "DataType", "NotNull", "DefaultExpression");
  }
}
