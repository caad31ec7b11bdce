/*
 * Mutable view of a Cassandra-dialect table column: it reaches its table as the parent and its
 * schema through that table, and it has no child families. It loads position, naming, type,
 * identity and the static flag from a string map. importProperties calls each of its nine setters
 * once and uses a fallback for every absent key.
 */
package com.intellij.database.dialects.cassandra.model;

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

public interface CassModTableColumn extends CassTableColumn, CassModLikeColumn, BasicModTableColumn {

  @Override @NotNull
  default CassModTable getTable() {
    //noinspection ConstantConditions
    return getParent();
  }

  @Override @NotNull CassModTable getParent();
  @Override @NotNull ModPositioningNamingFamily<? extends CassModTableColumn> getParentFamily();

  /**
   * Resolves the schema in two hops, column to table to schema, so it relies on getTable returning
   * the parent.
   */
  @Override @NotNull
  default CassModSchema getSchema() {
    return getTable().getSchema();
  }

  /**
   * A column owns no child elements, and Collections.emptyList returns an immutable list, so
   * nothing can be added through it.
   */
  @Override @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override void setPosition(short _position);

  @Override void setComment(@Nullable String _comment);

  @Override void setDataType(@NotNull DataType _dataType);

  @Override void setSequenceIdentity(@Nullable SequenceIdentity _sequenceIdentity);

  void setStaticColumn(boolean _staticColumn);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String position = _properties.get("Position");
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String dataType = _properties.get("DataType");
    String sequenceIdentity = _properties.get("SequenceIdentity");
    String staticColumn = _properties.get("StaticColumn");

    // A missing Position gives 0, and because the position is a short, importShort is used rather
    // than an int conversion.
    setPosition(position != null ? PropertyConverter.importShort(position) : 0);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    // setDataType is marked NotNull, so a missing DataType falls back to ModelConsts.NO_DATA_TYPE
    // instead of null, unlike SequenceIdentity on the next line.
    setDataType(dataType != null ? PropertyConverter.importDataType(dataType) : ModelConsts.NO_DATA_TYPE);
    setSequenceIdentity(sequenceIdentity != null ? PropertyConverter.importSequenceIdentity(sequenceIdentity) : null);
    // For an empty map every flag here, including StaticColumn, ends up false and the name is
    // NO_NAME.
    setStaticColumn(staticColumn != null ? PropertyConverter.importBoolean(staticColumn) : false);
  }
}
