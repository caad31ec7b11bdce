/*
 * Mutable DB2 materialized view column whose parent is a materialized view, reached through
 * getMatView; its schema is that view's schema. Setters cover position, comment, data type and the
 * not-null flag. importProperties converts each present entry of a string map with
 * PropertyConverter and calls every setter. Absent keys reset to position 0, NO_NAME, false, a
 * null comment or NO_DATA_TYPE.
 */
package com.intellij.database.dialects.db2.model;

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

public interface Db2ModMatViewColumn extends Db2MatViewColumn, Db2ModLikeColumn, BasicModTableOrViewColumn {


  @NotNull
  @Override
  default Db2ModMatView getMatView() {
    return getParent();
  }

  @NotNull
  @Override
  Db2ModMatView getParent();

  @NotNull
  @Override
  ModPositioningNamingFamily<? extends Db2ModMatViewColumn> getParentFamily();

  /**
   * This takes two hops: column to view via getParent, then the view returns its own parent
   * schema.
   */
  @NotNull
  @Override
  default Db2ModSchema getSchema() {
    return getMatView().getSchema();
  }

  /**
   * Empty: a column has no child families, matching the view listing its columns as its only
   * family.
   */
  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  void setPosition(short Position);

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setDataType(@NotNull DataType dataType);

  @Override
  void setNotNull(boolean notNull);

  /**
   * Position is set first, parsed with importShort. A map holding only Name and NotNull still
   * calls all eight setters, leaving the column at position 0 with a null comment and
   * NO_DATA_TYPE.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String Position = _properties.get("Position");
    String Name = _properties.get("Name");
    String NameSurrogate = _properties.get("NameSurrogate");
    String NameScripted = _properties.get("NameScripted");
    String NameQuoted = _properties.get("NameQuoted");
    String Comment = _properties.get("Comment");
    String DataType = _properties.get("DataType");
    String NotNull = _properties.get("NotNull");

    setPosition(Position != null ? PropertyConverter.importShort(Position)             : (short) 0);
    setName(Name != null ? PropertyConverter.importString(Name)                : ModelConsts.NO_NAME);
    setNameSurrogate(NameSurrogate != null ? PropertyConverter.importBoolean(NameSurrogate)         : false);
    setNameScripted(NameScripted != null ? PropertyConverter.importBoolean(NameScripted)          : false);
    setNameQuoted(NameQuoted != null ? PropertyConverter.importBoolean(NameQuoted)             : false);
    setComment(Comment != null ? PropertyConverter.importString(Comment)            : null);
    setDataType(DataType != null ? PropertyConverter.importDataType(DataType)         : ModelConsts.NO_DATA_TYPE);
    setNotNull(NotNull != null ? PropertyConverter.importBoolean(NotNull)           : false);
  }

}
