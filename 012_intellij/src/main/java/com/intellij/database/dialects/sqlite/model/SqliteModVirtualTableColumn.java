/*
 * Mutable model of one column of an SQLite virtual table. It narrows the parent to the virtual
 * table, takes the schema from that table, has no children of its own, and sets position, name
 * flags, comment, data type and nullability from a string map. It matches the view column
 * interface step for step, except that the parent type is SqliteModVirtualTable.
 */
package com.intellij.database.dialects.sqlite.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModTableOrViewColumn;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The virtual table column. There is one instance per each column in a virtual table.
 * <p/>
 * The column has a name and type (see {@link ModelConsts}).
 */
@SuppressWarnings("unused")
public interface SqliteModVirtualTableColumn extends SqliteVirtualTableColumn, SqliteModLikeColumn, BasicModTableOrViewColumn {
  /**
   * Parent
   */
  @NotNull
  @Override
  default SqliteModVirtualTable getVirtualTable() {
    //noinspection ConstantConditions
    SqliteModVirtualTable o = getParent();
    // getParent is declared @NotNull with the narrower type, so the value is returned as it is;
    // the suppression only concerns the nullability inspection.
    return o;
  }

  /**
   * Parent
   */
  @NotNull
  @Override
  SqliteModVirtualTable getParent();

  /**
   * The parent family
   */
  @NotNull
  @Override
  ModPositioningNamingFamily<? extends SqliteModVirtualTableColumn> getParentFamily();

  /**
   * The schema.
   */
  @NotNull
  @Override
  default SqliteModSchema getSchema() {
    // The schema comes from the owning virtual table, whose getSchema is its own parent.
    return getVirtualTable().getSchema();
  }

  /**
   * The child families.
   */
  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Columns have no child families, so this returns an empty list.
    return Collections.emptyList();
  }

  // property setters (model objects only)

  @Override
  void setPosition(short position);

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setDataType(@NotNull DataType dataType);

  @Override
  void setNotNull(boolean notNull);

  // generic object importProperties/exportProperties

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // Each known key is looked up once, up front. Keys in the map that are not listed here are
    // ignored.
    String p_Position = _properties.get("Position");
    String p_Name = _properties.get("Name");
    String p_NameSurrogate = _properties.get("NameSurrogate");
    String p_NameScripted = _properties.get("NameScripted");
    String p_NameQuoted = _properties.get("NameQuoted");
    String p_Comment = _properties.get("Comment");
    String p_DataType = _properties.get("DataType");
    String p_NotNull = _properties.get("NotNull");
    // A missing "Position" becomes position 0 and not the old value. Like the other defaults
    // below, this means a partial map resets every property it leaves out.
    setPosition(p_Position != null ? PropertyConverter.importShort(p_Position) : (short)0);
    setName(p_Name != null ? PropertyConverter.importString(p_Name) : ModelConsts.NO_NAME);
    setNameSurrogate(p_NameSurrogate != null ? PropertyConverter.importBoolean(p_NameSurrogate) : false);
    setNameScripted(p_NameScripted != null ? PropertyConverter.importBoolean(p_NameScripted) : false);
    setNameQuoted(p_NameQuoted != null ? PropertyConverter.importBoolean(p_NameQuoted) : false);
    setComment(p_Comment != null ? PropertyConverter.importString(p_Comment) : null);
    // A missing "DataType" becomes ModelConsts.NO_DATA_TYPE, which satisfies the @NotNull contract
    // of setDataType.
    setDataType(p_DataType != null ? PropertyConverter.importDataType(p_DataType) : ModelConsts.NO_DATA_TYPE);
    setNotNull(p_NotNull != null ? PropertyConverter.importBoolean(p_NotNull) : false);
  }
}
