/*
 * Describes a modifiable column of a SQL Server table type, held in its table type's positioned
 * column family, with no child families of its own. Its schema is found by walking up two levels,
 * from column to table type to schema. importProperties reads thirteen named string properties and
 * passes each to its setter. Present values are parsed with PropertyConverter and absent ones are
 * replaced by a default.
 */
package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MsModTableTypeColumn extends MsTableTypeColumn, MsModStoredColumn {
  @NotNull
  @Override
  default MsModTableType getTableType() {
    // The table type is the column's parent, so getTableType and getParent return the same object.
    return getParent();
  }

  @NotNull
  @Override
  MsModTableType getParent();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends MsModTableTypeColumn> getParentFamily();

  @Override
  @NotNull
  default MsModSchema getSchema() {
    // The schema is resolved through getTableType, so a column reports the same schema as the
    // table type that holds it.
    return getTableType().getSchema();
  }

  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Columns are leaves in the model. The list from Collections.emptyList is immutable, so
    // callers must not try to add families to it.
    return Collections.emptyList();
  }

  @Override
  void setPosition(short position);

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setDataType(@NotNull DataType dataType);

  @Override
  void setNotNull(boolean flag);

  @Override
  void setComputed(boolean flag);

  @Override
  void setDefaultConstraintName(@Nullable String name);

  @Override
  void setDefaultExpression(@Nullable String expression);

  @Override
  void setSequenceIdentity(@Nullable SequenceIdentity sequenceIdentity);

  @Override
  void setHidden(boolean flag);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // Every key is read before any setter runs, and each setter is called even when its key is
    // absent. Importing a partial map therefore overwrites the unspecified attributes with
    // defaults.
    final String position = _properties.get("Position");
    final String name = _properties.get("Name");
    final String nameSurrogate = _properties.get("NameSurrogate");
    final String nameScripted = _properties.get("NameScripted");
    final String nameQuoted = _properties.get("NameQuoted");
    final String comment = _properties.get("Comment");
    final String dataType = _properties.get("DataType");
    final String notNull = _properties.get("NotNull");
    final String computed = _properties.get("Computed");
    final String defaultConstraintName = _properties.get("DefaultConstraintName");
    final String defaultExpression = _properties.get("DefaultExpression");
    final String sequenceIdentity = _properties.get("SequenceIdentity");
    final String hidden = _properties.get("Hidden");
    // Position is parsed as a short and falls back to (short)0 when the key is missing, so a
    // column imported without a position reports 0.
    setPosition(((position != null) ? PropertyConverter.importShort(position) : (short)0));
    setName(((name != null) ? PropertyConverter.importString(name) : ModelConsts.NO_NAME));
    setNameSurrogate(((nameSurrogate != null) ? PropertyConverter.importBoolean(nameSurrogate) : false));
    setNameScripted(((nameScripted != null) ? PropertyConverter.importBoolean(nameScripted) : false));
    setNameQuoted(((nameQuoted != null) ? PropertyConverter.importBoolean(nameQuoted) : false));
    setComment(((comment != null) ? PropertyConverter.importString(comment) : null));
    // Because setDataType takes a @NotNull argument, a missing DataType is replaced by
    // ModelConsts.NO_DATA_TYPE instead of null.
    setDataType(((dataType != null) ? PropertyConverter.importDataType(dataType) : ModelConsts.NO_DATA_TYPE));
    setNotNull(((notNull != null) ? PropertyConverter.importBoolean(notNull) : false));
    setComputed(((computed != null) ? PropertyConverter.importBoolean(computed) : false));
    // The default constraint name, default expression and sequence identity are set to null when
    // their keys are absent, which clears any value held before the import.
    setDefaultConstraintName(((defaultConstraintName != null) ? PropertyConverter.importString(defaultConstraintName) : null));
    setDefaultExpression(((defaultExpression != null) ? PropertyConverter.importString(defaultExpression) : null));
    setSequenceIdentity(((sequenceIdentity != null) ? PropertyConverter.importSequenceIdentity(sequenceIdentity) : null));
    setHidden(((hidden != null) ? PropertyConverter.importBoolean(hidden) : false));
  }
}
