/*
 * Describes the writable form of a column of a Postgres local table, with setters for its
 * position, comment, data type, nullability, default expression and related properties. The owning
 * table is reached through getParent, and the schema one step further through that table, so a
 * column's schema is always its table's schema. Columns have no child families. importProperties
 * fills the column from a string map, converting each present value with PropertyConverter and
 * substituting a fixed default for any missing key.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModLocalTableColumn;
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

public interface PgModLocalTableColumn extends PgLocalTableColumn, PgGPlumBaseModLocalTableColumn, PgModTableColumn {
  /**
   * getLocalTable is another name for getParent; both return the same non-null table.
   */
  @Override
  @NotNull
  default PgModLocalTable getLocalTable() {
    return getParent();
  }

  @Override
  @NotNull
  PgModLocalTable getParent();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends PgModLocalTableColumn> getParentFamily();

  @Override
  void setPosition(short position);

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setDataType(@NotNull DataType dataType);

  @Override
  void setNotNull(boolean notNull);

  @Override
  void setStateNumber(long stateNumber);

  @Override
  void setInherited(boolean inherited);

  @Override
  void setDefaultExpression(@Nullable String defaultExpression);

  @Override
  void setTypeId(long typeId);

  @Override
  void setBelongingSequenceName(@Nullable String belongingSequenceName);

  /**
   * Resolves the schema in two hops: column to table through getLocalTable, then table to schema
   * through the table's own getSchema.
   */
  @NotNull
  @Override
  default PgModSchema getSchema() {
    return getLocalTable().getSchema();
  }

  /**
   * A column holds no child elements, so the family list is empty rather than null.
   */
  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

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
    String inherited = _properties.get("Inherited");
    String defaultExpression = _properties.get("DefaultExpression");
    String typeId = _properties.get("TypeId");
    String belongingSequenceName = _properties.get("BelongingSequenceName");

    // setPosition takes a short, so the imported position must fit that type; a missing Position
    // becomes 0.
    this.setPosition(position != null ? PropertyConverter.importShort(position) : 0);
    this.setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    this.setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    this.setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    this.setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    this.setComment(comment != null ? PropertyConverter.importString(comment) : null);
    this.setDataType(dataType != null ? PropertyConverter.importDataType(dataType) : ModelConsts.NO_DATA_TYPE);
    this.setNotNull(notNull != null ? PropertyConverter.importBoolean(notNull) : false);
    this.setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0L);
    this.setInherited(inherited != null ? PropertyConverter.importBoolean(inherited) : false);
    this.setDefaultExpression(defaultExpression != null ? PropertyConverter.importString(defaultExpression) : null);
    // TypeId falls back to 0L, the same default as StateNumber.
    this.setTypeId(typeId != null ? PropertyConverter.importLong(typeId) : 0L);
    this.setBelongingSequenceName(belongingSequenceName != null ? PropertyConverter.importString(belongingSequenceName) : null);
  }
}
