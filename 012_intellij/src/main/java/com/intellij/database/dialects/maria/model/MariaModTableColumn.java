/*
 * Describes the editable form of a column belonging to a MariaDB table. The column reaches its
 * schema through the owning table and holds no child families of its own. importProperties
 * restores its naming flags, position, type, nullability, default expression, identity, column
 * kind, on-update expression and collation from a map of strings. Each present value is converted
 * and each absent one is replaced by a fixed default, so every covered field is overwritten on
 * each call.
 */
package com.intellij.database.dialects.maria.model;

import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModTableColumn;
import com.intellij.database.model.DataType;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.MysqlColumnKind;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.database.model.ModelConsts.*;
import static com.intellij.database.model.properties.PropertyConverter.*;

public interface MariaModTableColumn extends MariaTableColumn, MysqlBaseModTableColumn {
  @Override
  @NotNull MariaModTable getParent();

  @Override
  @NotNull ModPositioningNamingFamily<? extends MariaModTableColumn> getParentFamily();

  @Override
  @NotNull default MariaModTable getTable() {
    // The owning table is the parent, and getSchema below climbs one further step through it.
    return getParent();
  }

  @Override
  @NotNull default MariaModSchema getSchema() {
    // The schema is looked up through the table on each call rather than kept on the column, so it
    // always matches the table's current schema.
    return getTable().getSchema();
  }

  @Override
  @NotNull default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // A column is a leaf in the model: it returns the immutable empty list, so any walk over child
    // families stops here.
    return Collections.emptyList();
  }

  @Override
  void setPosition(short value);

  @Override
  void setComment(@Nullable String value);

  @Override
  void setDataType(@NotNull DataType value);

  @Override
  void setNotNull(boolean value);

  @Override
  void setDefaultExpression(@Nullable String value);

  @Override
  void setSequenceIdentity(@Nullable SequenceIdentity value);

  @Override
  void setColumnKind(@Nullable MysqlColumnKind value);

  @Override
  void setOnUpdate(@Nullable String value);

  @Override
  void setCollation(@Nullable String value);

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
    String defaultExpression = _properties.get("DefaultExpression");
    String sequenceIdentity = _properties.get("SequenceIdentity");
    String columnKind = _properties.get("ColumnKind");
    String onUpdate = _properties.get("OnUpdate");
    String collation = _properties.get("Collation");
    // Position is read as a short and becomes 0 when the key is missing, the same default the view
    // column uses.
    setPosition(position != null ? importShort(position) : 0);
    setName(name != null ? importString(name) : NO_NAME);
    setNameSurrogate(nameSurrogate != null ? importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? importBoolean(nameQuoted) : false);
    setComment(comment != null ? importString(comment) : null);
    // DataType is declared not-null, so an absent key yields the NO_DATA_TYPE constant instead of
    // null. NotNull, by contrast, simply defaults to false.
    setDataType(dataType != null ? importDataType(dataType) : NO_DATA_TYPE);
    setNotNull(notNull != null ? importBoolean(notNull) : false);
    setDefaultExpression(defaultExpression != null ? importString(defaultExpression) : null);
    // SequenceIdentity and ColumnKind each go through their own converter and stay null when
    // absent, as do OnUpdate and Collation. A missing key therefore clears any value set earlier.
    setSequenceIdentity(sequenceIdentity != null ? importSequenceIdentity(sequenceIdentity) : null);
    setColumnKind(columnKind != null ? importMysqlColumnKind(columnKind) : null);
    setOnUpdate(onUpdate != null ? importString(onUpdate) : null);
    setCollation(collation != null ? importString(collation) : null);
  }
}
