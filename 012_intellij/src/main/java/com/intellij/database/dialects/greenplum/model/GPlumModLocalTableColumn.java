/*
 * Mutable view of a column in a GPlum local table. The column's table, and through the table its
 * schema, are found by walking up from getParent, and getFamilies reports no child families.
 * importProperties fills the column from a map of property names to string values. It reads every
 * key first and then calls each setter once. A present value is converted through
 * PropertyConverter, and an absent key gets a fixed default.
 */
package com.intellij.database.dialects.greenplum.model;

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

public interface GPlumModLocalTableColumn extends GPlumLocalTableColumn, PgGPlumBaseModLocalTableColumn, GPlumModLikeColumn {
  /**
   * A column's parent is its table, and getParent is already narrowed to GPlumModLocalTable, so
   * the parent is returned without a cast or lookup.
   */
  @NotNull
  @Override
  default GPlumModLocalTable getLocalTable() {
    return getParent();
  }

  @NotNull
  @Override
  GPlumModLocalTable getParent();

  @NotNull
  @Override
  ModPositioningNamingFamily<? extends GPlumModLocalTableColumn> getParentFamily();

  /**
   * Two steps up: from column to table, then from table to schema.
   */
  @NotNull
  @Override
  default GPlumModSchema getSchema() {
    return getLocalTable().getSchema();
  }

  /**
   * Always an empty list, because a column holds no child element families.
   */
  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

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
   * Every setter runs whatever the map holds, so a key missing from the map resets that property
   * to its default instead of keeping the earlier value. For example, a map without "Position"
   * leaves the position at 0, and a map without "Name" gives ModelConsts.NO_NAME.
   */
  @SuppressWarnings("DuplicatedCode")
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
    setPosition(position != null ? PropertyConverter.importShort(position) : (short)0);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    // Comment, DefaultExpression and BelongingSequenceName stay null when absent, which their
    // @Nullable setters allow.
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    // An absent DataType becomes ModelConsts.NO_DATA_TYPE rather than null, because setDataType
    // takes a @NotNull value.
    setDataType(dataType != null ? PropertyConverter.importDataType(dataType) : ModelConsts.NO_DATA_TYPE);
    setNotNull(notNull != null ? PropertyConverter.importBoolean(notNull) : false);
    setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0L);
    setInherited(inherited != null ? PropertyConverter.importBoolean(inherited) : false);
    setDefaultExpression(defaultExpression != null ? PropertyConverter.importString(defaultExpression) : null);
    setTypeId(typeId != null ? PropertyConverter.importLong(typeId) : 0L);
    setBelongingSequenceName(belongingSequenceName != null ? PropertyConverter.importString(belongingSequenceName) : null);
  }
}
