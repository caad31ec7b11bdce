/*
 * Describes the writable form of a column of a Postgres mat view, with setters for position,
 * comment, data type, nullability and state number. It reaches its view through getParent and its
 * schema through that view, and it has no child families. importProperties fills it from a string
 * map, converting present values with PropertyConverter and defaulting missing ones.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModLikeColumn;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PgModMatViewColumn extends PgMatViewColumn, PgGPlumBaseModLikeColumn {
  /**
   * getMatView and getParent return the same non-null view.
   */
  @Override
  @NotNull
  default PgModMatView getMatView() {
    return getParent();
  }

  @Override
  @NotNull
  PgModMatView getParent();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends PgModMatViewColumn> getParentFamily();

  @Override
  void setPosition(short position);

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setDataType(@NotNull DataType dataType);

  @Override
  void setNotNull(boolean notNull);

  /**
   * A mat view column holds no child elements, so the family list is empty.
   */
  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  /**
   * The schema is found in two hops: column to view, then the view's own getSchema.
   */
  @NotNull
  @Override
  default PgModSchema getSchema() {
    return getMatView().getSchema();
  }

  @Override
  void setStateNumber(long stateNumber);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String position = _properties.get("Position");
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String dataType = _properties.get("DataType");
    String notNull = _properties.get("NotNull");
    String stateNumber = _properties.get("StateNumber");

    this.setPosition(position != null ? PropertyConverter.importShort(position) : 0);
    this.setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    this.setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    this.setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    this.setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    this.setComment(comment != null ? PropertyConverter.importString(comment) : null);
    this.setDataType(dataType != null ? PropertyConverter.importDataType(dataType) : ModelConsts.NO_DATA_TYPE);
    this.setNotNull(notNull != null ? PropertyConverter.importBoolean(notNull) : false);
    this.setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0L);
  }
}
