/*
 * Describes the editable form of a column belonging to a MariaDB view. The view is its parent, the
 * schema is reached through that view, and the column has no children. Its importProperties
 * matches the table column's import without identity, column kind, on-update and collation. It
 * keeps position, naming flags, comment, type, nullability and default expression, each with a
 * fixed default when the key is missing.
 */
package com.intellij.database.dialects.maria.model;

import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModViewColumn;
import com.intellij.database.model.DataType;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.database.model.ModelConsts.*;
import static com.intellij.database.model.properties.PropertyConverter.*;

public interface MariaModViewColumn extends MariaViewColumn, MysqlBaseModViewColumn {
  @Override
  @NotNull MariaModView getParent();

  @Override
  @NotNull ModPositioningNamingFamily<? extends MariaModViewColumn> getParentFamily();

  @Override
  @NotNull default MariaModView getView() {
    // The parent is the owning view, which getSchema below uses to reach the schema.
    return getParent();
  }

  @Override
  @NotNull default MariaModSchema getSchema() {
    // The schema is looked up through the view each time, so it follows the view's schema.
    return getView().getSchema();
  }

  @Override
  @NotNull default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // View columns are leaves and return the immutable empty list.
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
    // An absent Position becomes 0 and an absent Name becomes NO_NAME. Every setter runs on each
    // call, so values from an earlier import do not survive a missing key.
    setPosition(position != null ? importShort(position) : 0);
    setName(name != null ? importString(name) : NO_NAME);
    setNameSurrogate(nameSurrogate != null ? importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? importBoolean(nameQuoted) : false);
    setComment(comment != null ? importString(comment) : null);
    // DataType is declared not-null, so the NO_DATA_TYPE constant is used when the key is missing.
    // DefaultExpression, in contrast, falls back to null.
    setDataType(dataType != null ? importDataType(dataType) : NO_DATA_TYPE);
    setNotNull(notNull != null ? importBoolean(notNull) : false);
    setDefaultExpression(defaultExpression != null ? importString(defaultExpression) : null);
  }
}
