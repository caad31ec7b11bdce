/*
 * Describes an editable MySQL table column tied to its owning MysqlModTable, with default methods
 * for navigation and bulk import. getTable returns the parent, and by default getSchema goes one
 * step further through that table. A column owns no child families. importProperties maps thirteen
 * string properties onto the setters: position, the naming flags, type, nullability, default,
 * identity, kind, on-update and collation. It reads every key before setting any value.
 */
package com.intellij.database.dialects.mysql.model;

import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModTableColumn;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.MysqlColumnKind;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @see MysqlTableColumn
 * @see com.intellij.database.dialects.mysqlbase.model.MysqlBaseModTableColumn
 */
public interface MysqlModTableColumn extends MysqlTableColumn, MysqlBaseModTableColumn {

  /** Covariant parent getter */
  @Override
  @NotNull MysqlModTable getParent();

  /** Convenience covariant getter */
  @Override
  @SuppressWarnings("DefaultAnnotationParam")
  default @NotNull MysqlModTable getTable() {
    return getParent();
  }

  @Override
  @NotNull ModPositioningNamingFamily<? extends MysqlModTableColumn> getParentFamily();

  /** Convenience covariant getter */
  @Override
  @SuppressWarnings("DefaultAnnotationParam")
  default @NotNull MysqlModSchema getSchema() {
    // This takes two hops: from the column to its table through getParent, then from the table to
    // its schema through MysqlModTable.getSchema, which returns the table's parent.
    return getTable().getSchema();
  }

  /** @return a list of all the families that belong to this mod-gun object */
  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Columns are leaves of the model tree. The returned list is the shared immutable empty list,
    // so callers cannot add to it.
    return Collections.emptyList();
  }

  /** Convenience setter */
  @Override
  @SuppressWarnings("unused")
  void setPosition(short position);

  /** Convenience setter */
  @Override
  @SuppressWarnings("unused")
  void setComment(@Nullable String comment);

  /** Convenience setter */
  @Override
  @SuppressWarnings("unused")
  void setDataType(@NotNull DataType dataType);

  /** Convenience setter */
  @Override
  @SuppressWarnings("unused")
  void setNotNull(boolean notNull);

  /** Convenience setter */
  @Override
  @SuppressWarnings("unused")
  void setDefaultExpression(@Nullable String defaultExpression);

  /** Convenience setter */
  @Override
  @SuppressWarnings("unused")
  void setSequenceIdentity(@Nullable SequenceIdentity sequenceIdentity);

  /** Convenience setter */
  @Override
  @SuppressWarnings("unused")
  void setColumnKind(@Nullable MysqlColumnKind columnKind);

  /** Convenience setter */
  @Override
  @SuppressWarnings("unused")
  void setOnUpdate(@Nullable String onUpdate);

  /** Convenience setter */
  @Override
  @SuppressWarnings("unused")
  void setCollation(@Nullable String collation);

  /** Imports new values for this mod-gun object from a properties map */
  default void importProperties(@NotNull Map<String, String> _properties) {
    // Only these thirteen keys are consulted, and each one is matched by exact, case-sensitive
    // name.
    final String _position = _properties.get("Position");
    final String _name = _properties.get("Name");
    final String _nameSurrogate = _properties.get("NameSurrogate");
    final String _nameScripted = _properties.get("NameScripted");
    final String _nameQuoted = _properties.get("NameQuoted");
    final String _comment = _properties.get("Comment");
    final String _dataType = _properties.get("DataType");
    final String _notNull = _properties.get("NotNull");
    final String _defaultExpression = _properties.get("DefaultExpression");
    final String _sequenceIdentity = _properties.get("SequenceIdentity");
    final String _columnKind = _properties.get("ColumnKind");
    final String _onUpdate = _properties.get("OnUpdate");
    final String _collation = _properties.get("Collation");

    // Position is a short parsed by importShort. A missing Position becomes 0 rather than leaving
    // the column's current place. For example, a map holding only Name sets position 0, the name
    // through importString, and every flag to false.
    setPosition(_position != null ? PropertyConverter.importShort(_position) : (short) 0);
    setName(_name != null ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
    setNameSurrogate(_nameSurrogate != null ? PropertyConverter.importBoolean(_nameSurrogate) : false);
    setNameScripted(_nameScripted != null ? PropertyConverter.importBoolean(_nameScripted) : false);
    setNameQuoted(_nameQuoted != null ? PropertyConverter.importBoolean(_nameQuoted) : false);
    setComment(_comment != null ? PropertyConverter.importString(_comment) : null);
    // DataType is declared @NotNull, so a missing value falls back to ModelConsts.NO_DATA_TYPE
    // instead of null. The nullable string and enum properties around it fall back to null
    // instead.
    setDataType(_dataType != null ? PropertyConverter.importDataType(_dataType) : ModelConsts.NO_DATA_TYPE);
    setNotNull(_notNull != null ? PropertyConverter.importBoolean(_notNull) : false);
    setDefaultExpression(_defaultExpression != null ? PropertyConverter.importString(_defaultExpression) : null);
    // SequenceIdentity and ColumnKind are each parsed into a structured value by their own
    // PropertyConverter method. Both are set to null when their key is absent.
    setSequenceIdentity(_sequenceIdentity != null ? PropertyConverter.importSequenceIdentity(_sequenceIdentity) : null);
    setColumnKind(_columnKind != null ? PropertyConverter.importMysqlColumnKind(_columnKind) : null);
    setOnUpdate(_onUpdate != null ? PropertyConverter.importString(_onUpdate) : null);
    // Collation is the last setter. Once this method returns, every property listed above has been
    // replaced, whether or not its key was present.
    setCollation(_collation != null ? PropertyConverter.importString(_collation) : null);
  }

}
