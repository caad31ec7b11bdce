/*
 * Defines the editable model of a table column, placed by position within its table rather than
 * identified by an object id. getTable returns the parent table, and getSchema reaches the schema
 * through that table. getFamilies reports no child families. importProperties reads position,
 * naming, comment, data type, default expression and several flags from a string map and routes
 * each through PropertyConverter to its setter.
 */
package com.intellij.database.dialects.vertica.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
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

public interface VertModTableColumn extends VertTableColumn, VertModLikeColumn, BasicModTableColumn, VertModMixinTableColumn {
  @Override @NotNull
  VertModTable getParent();
  @Override @NotNull
  ModPositioningNamingFamily<? extends VertModTableColumn> getParentFamily();

  @Override @NotNull
  default VertModTable getTable() {
    // A column whose parent is null fails here with an IllegalStateException naming getTable.
    final VertModTable parent = getParent();
    if (parent == null) {
      throw new IllegalStateException(String.format(
        "@NotNull method %s.%s must not return null",
         "com/intellij/database/dialects/vertica/model/VertModTableColumn"
        ,
         "getTable"
      ));
    }
    return parent;
  }

  @Override @NotNull
  default VertModSchema getSchema() {
    // The schema is resolved through the table, so a column with no parent fails inside getTable
    // first, and the message names getTable, not getSchema. The check here guards the value the
    // table's getSchema returns.
    final VertModSchema schema = getTable().getSchema();
    if (schema == null) {
      throw new IllegalStateException(String.format(
        "@NotNull method %s.%s must not return null",
         "com/intellij/database/dialects/vertica/model/VertModTableColumn"
        ,
         "getSchema"
      ));
    }
    return schema;
  }

  @Override @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // A column owns no child families, so this list is empty.
    final List families = Collections.emptyList();
    if (families == null) {
      throw new IllegalStateException(String.format(
        "@NotNull method %s.%s must not return null",
         "com/intellij/database/dialects/vertica/model/VertModTableColumn"
        ,
         "getFamilies"
      ));
    }
    return families;
  }

  @Override void setPosition(short value);
  @Override void setComment(@Nullable String value);
  @Override void setDataType(@NotNull DataType value);
  void setAutoInc(boolean value);
  @Override void setDefaultExpression(@Nullable String value);
  @Override void setNotNull(boolean value);
  void setDistKey(boolean value);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // The column is keyed by Position rather than ObjectId, matching its positioning parent
    // family. This import does no ObjectId lookup.
    final String position = _properties.get("Position");
    final String name = _properties.get("Name");
    final String nameSurrogate = _properties.get("NameSurrogate");
    final String nameScripted = _properties.get("NameScripted");
    final String nameQuoted = _properties.get("NameQuoted");
    final String comment = _properties.get("Comment");
    final String dataType = _properties.get("DataType");
    final String autoInc = _properties.get("AutoInc");
    final String defaultExpression = _properties.get("DefaultExpression");
    final String notNull = _properties.get("NotNull");
    final String distKey = _properties.get("DistKey");

    // All eleven setters run each time, so missing entries reset values. Position falls back to
    // (short) 0, and Comment and DefaultExpression fall back to null. DataType falls back to
    // ModelConsts.NO_DATA_TYPE because setDataType is @NotNull and cannot take null. For example,
    // with a map holding only Name=id and NotNull=true, AutoInc, DistKey and the three name flags
    // become false and the rest take these defaults.
    setPosition(            position != null ? PropertyConverter.importShort(position): (short) 0);
    setName(                name != null ? PropertyConverter.importString(name): ModelConsts.NO_NAME);
    setNameSurrogate(       nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate): false);
    setNameScripted(        nameScripted != null ? PropertyConverter.importBoolean(nameScripted): false);
    setNameQuoted(          nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted): false);
    setComment(             comment != null ? PropertyConverter.importString(comment): null);
    setDataType(            dataType != null ? PropertyConverter.importDataType(dataType): ModelConsts.NO_DATA_TYPE);
    setAutoInc(             autoInc != null ? PropertyConverter.importBoolean(autoInc): false);
    setDefaultExpression(   defaultExpression != null ? PropertyConverter.importString(defaultExpression): null);
    setNotNull(             notNull != null ? PropertyConverter.importBoolean(notNull): false);
    setDistKey(             distKey != null ? PropertyConverter.importBoolean(distKey): false);
  }
}
