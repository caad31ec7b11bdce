/*
 * Models an editable column of a MySQL view, owned by a MysqlModView and placed within that view's
 * column family. getView returns the parent, and by default getSchema reaches the schema through
 * the view, which returns its own parent. importProperties accepts nine keys, a subset of a table
 * column's. It leaves out identity, column kind, on-update and collation.
 */
package com.intellij.database.dialects.mysql.model;

import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModViewColumn;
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

/**
 * @see MysqlViewColumn
 * @see com.intellij.database.dialects.mysqlbase.model.MysqlBaseModViewColumn
 */
public interface MysqlModViewColumn extends MysqlViewColumn, MysqlBaseModViewColumn {

  /** Covariant parent getter */
  @Override
  @NotNull MysqlModView getParent();

  /** Convenience covariant getter */
  @Override
  @SuppressWarnings("DefaultAnnotationParam")
  default @NotNull MysqlModView getView() {
    // The owning view is the model parent, so both getters return the same object.
    return getParent();
  }

  @Override
  @NotNull ModPositioningNamingFamily<? extends MysqlModViewColumn> getParentFamily();

  /** Convenience covariant getter */
  @Override
  @SuppressWarnings("DefaultAnnotationParam")
  default @NotNull MysqlModSchema getSchema() {
    // This takes two hops by default: from the column to its view, then from the view to its
    // schema.
    return getView().getSchema();
  }

  /** @return a list of all the families that belong to this mod-gun object */
  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // View columns have no children, so the shared immutable empty list is returned.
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

  /** Imports new values for this mod-gun object from a properties map */
  default void importProperties(@NotNull Map<String, String> _properties) {
    // Only these nine keys are consulted. Other entries are ignored, such as a Collation key that
    // table columns would use.
    final String _position = _properties.get("Position");
    final String _name = _properties.get("Name");
    final String _nameSurrogate = _properties.get("NameSurrogate");
    final String _nameScripted = _properties.get("NameScripted");
    final String _nameQuoted = _properties.get("NameQuoted");
    final String _comment = _properties.get("Comment");
    final String _dataType = _properties.get("DataType");
    final String _notNull = _properties.get("NotNull");
    final String _defaultExpression = _properties.get("DefaultExpression");

    // A missing Position becomes (short) 0. For example, a map holding Position "3" and Name "a"
    // gets the position importShort gives for "3" and the name importString gives for "a". It also
    // gets data type NO_DATA_TYPE, NotNull false and a null comment.
    setPosition(_position != null ? PropertyConverter.importShort(_position) : (short) 0);
    setName(_name != null ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
    setNameSurrogate(_nameSurrogate != null ? PropertyConverter.importBoolean(_nameSurrogate) : false);
    setNameScripted(_nameScripted != null ? PropertyConverter.importBoolean(_nameScripted) : false);
    setNameQuoted(_nameQuoted != null ? PropertyConverter.importBoolean(_nameQuoted) : false);
    setComment(_comment != null ? PropertyConverter.importString(_comment) : null);
    // Data type must be non-null, so an absent key maps to ModelConsts.NO_DATA_TYPE rather than
    // null.
    setDataType(_dataType != null ? PropertyConverter.importDataType(_dataType) : ModelConsts.NO_DATA_TYPE);
    setNotNull(_notNull != null ? PropertyConverter.importBoolean(_notNull) : false);
    // Default expression is the last property set, and it is cleared to null when its key is
    // absent.
    setDefaultExpression(_defaultExpression != null ? PropertyConverter.importString(_defaultExpression) : null);
  }

}
