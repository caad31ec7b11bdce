/*
 * Models a table under an HSchema, and its only children are positioned columns. getHSchema
 * returns the parent, and getFamilies exposes the column family alone. importProperties reads
 * seven keys from a string map, converts present values through PropertyConverter, and resets each
 * missing one to a default.
 */
package com.intellij.database.dialects.vertica.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VertModForeignTable extends VertForeignTable, VertModLikeTable {

  @NotNull
  @Override
  default VertModHSchema getHSchema() {
    // The parent of this table type is an HSchema rather than an ordinary schema, so the HSchema
    // getter simply returns the parent.
    return getParent();
  }

  @NotNull
  @Override
  VertModHSchema getParent();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends VertModForeignTable> getParentFamily();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends VertModForeignTableColumn> getColumns();

  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Returns a one-element immutable list, so a table whose columns are added later still reports
    // the same single family.
    return Collections.singletonList(getColumns());
  }

  @Override
  void setComment(@Nullable String value);

  @Override
  void setTemporary(boolean value);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // Each missing key overwrites the field with a default, such as NO_NAME for Name, null for
    // Comment and false for each flag.
    String property;
    property = _properties.get("ObjectId");
    setObjectId(property != null ? PropertyConverter.importLong(property) : Long.MIN_VALUE);
    property = _properties.get("Name");
    setName(property != null ? PropertyConverter.importString(property) : ModelConsts.NO_NAME);
    property = _properties.get("NameSurrogate");
    setNameSurrogate(property != null ? PropertyConverter.importBoolean(property) : false);
    property = _properties.get("NameScripted");
    setNameScripted(property != null ? PropertyConverter.importBoolean(property) : false);
    property = _properties.get("NameQuoted");
    setNameQuoted(property != null ? PropertyConverter.importBoolean(property) : false);
    property = _properties.get("Comment");
    setComment(property != null ? PropertyConverter.importString(property) : null);
    property = _properties.get("Temporary");
    // Temporary defaults to false when the key is absent.
    setTemporary(property != null ? PropertyConverter.importBoolean(property) : false);
  }
}
