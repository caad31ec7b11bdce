/*
 * Describes the editable form of a DB2 table column, whose parent is a table and which holds no
 * child families. Its schema is found by going up two levels, from column to table to schema.
 * importProperties reads ten string keys, converts each present value with PropertyConverter and
 * calls the matching setter in a fixed order. It gives each missing key a default such as position
 * 0, a null comment or NO_DATA_TYPE.
 */
package com.intellij.database.dialects.db2.model;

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

public interface Db2ModTableColumn extends Db2TableColumn, Db2ModLikeColumn, BasicModTableColumn {
  @Override
  default @NotNull Db2ModTable getTable() {
    @SuppressWarnings("NullableProblems")
    @NotNull Db2ModTable p = getParent();
    return p;
  }

  @Override
  @NotNull
  Db2ModTable getParent();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends Db2ModTableColumn> getParentFamily();

  @Override
  default @NotNull Db2ModSchema getSchema() {
    @SuppressWarnings("NullableProblems")
    @NotNull Db2ModSchema s = getTable().getSchema();
    return s;
  }

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    @SuppressWarnings("NullableProblems") @NotNull List<? extends ModFamily<? extends BasicModElement>> f = Collections.emptyList();
    return f;
  }

  @Override
  @SuppressWarnings("RedundantThrows")
  void setPosition(short position);

  @Override
  @SuppressWarnings("RedundantThrows")
  void setComment(@Nullable String comment);

  @Override
  @SuppressWarnings("RedundantThrows")
  void setDataType(@NotNull DataType dataType);

  @Override
  @SuppressWarnings("RedundantThrows")
  void setNotNull(boolean notNull);

  @Override
  @SuppressWarnings("RedundantThrows")
  void setSequenceIdentity(@Nullable SequenceIdentity sequenceIdentity);

  @Override
  @SuppressWarnings("RedundantThrows")
  void setDefaultExpression(@Nullable String defaultExpression);

  @SuppressWarnings({"RedundantThrows", "SpellCheckingInspection"})
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // Values are fetched before any setter runs, so the setter order below does not depend on the
    // map.
    String _position = _properties.get("Position");
    String _name = _properties.get("Name");
    String _nameSurrogate = _properties.get("NameSurrogate");
    String _nameScripted = _properties.get("NameScripted");
    String _nameQuoted = _properties.get("NameQuoted");
    String _comment = _properties.get("Comment");
    String _dataType = _properties.get("DataType");
    String _notNull = _properties.get("NotNull");
    String _sequenceIdentity = _properties.get("SequenceIdentity");
    String _defaultExpression = _properties.get("DefaultExpression");
    // A missing Position becomes 0, passed as a short to match setPosition.
    setPosition(_position != null ? PropertyConverter.importShort(_position) : (short)0);
    setName(_name != null ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
    setNameSurrogate(_nameSurrogate != null ? PropertyConverter.importBoolean(_nameSurrogate) : false);
    setNameScripted(_nameScripted != null ? PropertyConverter.importBoolean(_nameScripted) : false);
    setNameQuoted(_nameQuoted != null ? PropertyConverter.importBoolean(_nameQuoted) : false);
    setComment(_comment != null ? PropertyConverter.importString(_comment) : null);
    setDataType(_dataType != null ? PropertyConverter.importDataType(_dataType) : ModelConsts.NO_DATA_TYPE);
    // Example: keys Name and DataType alone give position 0, notNull false, and a null comment,
    // sequence identity and default expression, with the name and data type converted from their
    // strings.
    setNotNull(_notNull != null ? PropertyConverter.importBoolean(_notNull) : false);
    setSequenceIdentity(_sequenceIdentity != null ? PropertyConverter.importSequenceIdentity(_sequenceIdentity) : null);
    setDefaultExpression(_defaultExpression != null ? PropertyConverter.importString(_defaultExpression) : null);
  }
}
