/*
 * Defines the editable HSQL table column node. It is owned by a table through a positioning naming
 * family and carries no child families. The schema is reached in two hops, from column to table to
 * schema, through the default getSchema. importProperties reads ten keys from a string map,
 * converts the ones present through PropertyConverter and applies them with the setters. Absent
 * keys fall back to fixed defaults, so each call rewrites all ten properties.
 */
package com.intellij.database.dialects.hsql.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModTableColumn;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.database.model.ModelConsts.NO_DATA_TYPE;
import static com.intellij.database.model.ModelConsts.NO_NAME;
import static com.intellij.database.model.properties.PropertyConverter.importBoolean;
import static com.intellij.database.model.properties.PropertyConverter.importDataType;
import static com.intellij.database.model.properties.PropertyConverter.importSequenceIdentity;
import static com.intellij.database.model.properties.PropertyConverter.importShort;
import static com.intellij.database.model.properties.PropertyConverter.importString;

public interface HsqlModTableColumn extends HsqlTableColumn, HsqlModLikeColumn, BasicModTableColumn {
  @Override
  @NotNull
  default HsqlModTable getTable() {
    // The owning table is the parent itself.
    return getParent();
  }

  @NotNull
  @Override
  HsqlModTable getParent();

  @NotNull
  @Override
  ModPositioningNamingFamily<? extends HsqlModTableColumn> getParentFamily();

  @NotNull
  @Override
  default HsqlModSchema getSchema() {
    // Delegates through the table, whose own getSchema returns that table's parent, so a column
    // and its table always report the same schema.
    return getTable().getSchema();
  }

  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Columns own no child families, so this list is always empty.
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
  void setSequenceIdentity(@Nullable SequenceIdentity sequenceIdentity);

  @Override
  void setDefaultExpression(@Nullable String defaultExpression);

  /**
   * Each key is looked up once up front. A null from Map.get means the key is absent, and the
   * matching setter then receives the default shown in its ternary.
   */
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
    String sequenceIdentity = _properties.get("SequenceIdentity");
    String defaultExpression = _properties.get("DefaultExpression");

    // A missing Position falls back to 0.
    setPosition(position != null ? importShort(position) : (short)0);
    setName(name != null ? importString(name) : NO_NAME);
    setNameSurrogate(nameSurrogate != null ? importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? importBoolean(nameQuoted) : false);
    setComment(comment != null ? importString(comment) : null);
    // The data-type setter takes a @NotNull value, so the absent case uses the NO_DATA_TYPE
    // constant rather than null.
    setDataType(dataType != null ? importDataType(dataType) : NO_DATA_TYPE);
    setNotNull(notNull != null ? importBoolean(notNull) : false);
    // Sequence identity and default expression are nullable and fall back to null. For example, a
    // map holding only Name and DataType leaves both unset and NotNull false.
    setSequenceIdentity(sequenceIdentity != null ? importSequenceIdentity(sequenceIdentity) : null);
    setDefaultExpression(defaultExpression != null ? importString(defaultExpression) : null);
  }

}
