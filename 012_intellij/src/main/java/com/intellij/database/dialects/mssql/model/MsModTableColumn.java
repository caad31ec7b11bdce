/*
 * Declares the writable table column of this dialect's model, combining the stored-column setters
 * with the table-or-view column contract. The column's parent is its table, its schema is found
 * through that table, and it holds no child families. The default importProperties sets the
 * position, name, name flags, comment, computed flag, default, identity, hidden flag, data type
 * and not-null flag from a string map, with a default for each missing key.
 */
package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModTableColumn;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MsModTableColumn extends MsTableColumn, MsModTableOrViewColumn, MsModStoredColumn, BasicModTableColumn {
  @Override
  @NotNull
  default MsModTable getTable() {
    // The table is the parent itself, so getTable and getParent return the same object.
    return getParent();
  }

  @Override
  @NotNull
  MsModTable getParent();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends MsModTableColumn> getParentFamily();

  @Override
  @NotNull
  default MsModSchema getSchema() {
    // The schema is reached in two steps, column to table and then the table's getSchema, which in
    // turn is the table's parent.
    return getTable().getSchema();
  }

  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Columns own no child elements, so the list is empty and immutable.
    return Collections.emptyList();
  }

  @Override
  void setPosition(short newValue);

  @Override
  void setComment(@Nullable String newValue);

  @Override
  void setComputed(boolean newValue);

  @Override
  void setDefaultConstraintName(@Nullable String newValue);

  @Override
  void setDefaultExpression(@Nullable String newValue);

  @Override
  void setSequenceIdentity(@Nullable SequenceIdentity newValue);

  @Override
  void setHidden(boolean newValue);

  @Override
  void setDataType(@NotNull DataType newValue);

  @Override
  void setNotNull(boolean newValue);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // Unlike the schema-level elements, a column imports Position instead of ObjectId. All
    // thirteen keys are read before any setter runs, and a missing or null-valued key gives null
    // here.
    String _Position = _properties.get("Position");
    String _Name = _properties.get("Name");
    String _NameSurrogate = _properties.get("NameSurrogate");
    String _NameScripted = _properties.get("NameScripted");
    String _NameQuoted = _properties.get("NameQuoted");
    String _Comment = _properties.get("Comment");
    String _Computed = _properties.get("Computed");
    String _DefaultConstraintName = _properties.get("DefaultConstraintName");
    String _DefaultExpression = _properties.get("DefaultExpression");
    String _SequenceIdentity = _properties.get("SequenceIdentity");
    String _Hidden = _properties.get("Hidden");
    String _DataType = _properties.get("DataType");
    String _NotNull = _properties.get("NotNull");
    // A missing Position becomes (short) 0. A missing Name becomes ModelConsts.NO_NAME, and the
    // three name flags default to false.
    setPosition(_Position != null ? PropertyConverter.importShort(_Position) : (short) 0);
    setName(_Name != null ? PropertyConverter.importString(_Name) : ModelConsts.NO_NAME);
    setNameSurrogate(_NameSurrogate != null ? PropertyConverter.importBoolean(_NameSurrogate) : false);
    setNameScripted(_NameScripted != null ? PropertyConverter.importBoolean(_NameScripted) : false);
    setNameQuoted(_NameQuoted != null ? PropertyConverter.importBoolean(_NameQuoted) : false);
    setComment(_Comment != null ? PropertyConverter.importString(_Comment) : null);
    // Computed and Hidden default to false. The default constraint name, default expression and
    // sequence identity default to null, so a map without them passes null for each of these.
    setComputed(_Computed != null ? PropertyConverter.importBoolean(_Computed) : false);
    setDefaultConstraintName(_DefaultConstraintName != null ? PropertyConverter.importString(_DefaultConstraintName) : null);
    setDefaultExpression(_DefaultExpression != null ? PropertyConverter.importString(_DefaultExpression) : null);
    setSequenceIdentity(_SequenceIdentity != null ? PropertyConverter.importSequenceIdentity(_SequenceIdentity) : null);
    setHidden(_Hidden != null ? PropertyConverter.importBoolean(_Hidden) : false);
    // setDataType requires a non-null value, so a missing DataType becomes
    // ModelConsts.NO_DATA_TYPE, and a missing NotNull gives false. For example, a map with only
    // Name and DataType yields position 0, not-null false and null for every optional text.
    setDataType(_DataType != null ? PropertyConverter.importDataType(_DataType) : ModelConsts.NO_DATA_TYPE);
    setNotNull(_NotNull != null ? PropertyConverter.importBoolean(_NotNull) : false);
  }
}
