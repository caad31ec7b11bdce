/*
 * Models a foreign key as a constraint held by a table. The key finds its schema by going up
 * through its table, and it owns no child families. It keeps its own column names plus the
 * referenced schema, table, key and column names. importProperties fills these from a string map
 * with thirteen keys. Each present value is converted through PropertyConverter, and each absent
 * key gets a default: null for names, an empty list for column lists, and Long.MIN_VALUE or zero
 * for the two ids.
 */
package com.intellij.database.dialects.vertica.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModForeignKey;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VertModForeignKey extends VertForeignKey, VertModConstraint, BasicModForeignKey {

  /**
   * @return The table which contains the key.
   * @see #getParent()
   */
  @Override
  @NotNull
  default VertModTable getTable() {
    // A foreign key's parent is always its table, so this method only adds a clearer name for
    // getParent.
    return getParent();
  }

  @Override
  @NotNull
  VertModTable getParent();

  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends VertModForeignKey> getParentFamily();

  @Override
  @NotNull
  default VertModSchema getSchema() {
    // Reaches the schema through the table in two steps; this works only because getTable is
    // non-null by contract.
    return getTable().getSchema();
  }

  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // A foreign key holds no child elements, so it reports an empty family list.
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String value);

  @Override
  void setColNames(@NotNull List<String> value);

  @Override
  default void setColNames(String... colNames) {
    // Wraps the varargs in a fixed-size list backed by the array and hands it to the list setter,
    // so setColNames("a", "b") stores the list [a, b].
    setColNames(Arrays.asList(colNames));
  }

  @Override
  void setRefSchemaName(@Nullable String value);

  @Override
  void setRefTableName(@Nullable String value);

  /**
   * Unlike the other reference setters, this one overrides nothing, and an absent RefTableId
   * imports as 0, not Long.MIN_VALUE.
   */
  void setRefTableId(long value);

  @Override
  void setRefKeyName(@Nullable String value);

  @Override
  void setRefColNames(@NotNull List<String> value);

  /**
   * Mirrors setColNames for the referenced columns: setRefColNames("id") passes the one-element
   * list [id].
   */
  default void setRefColNames(String... refColNames) {
    setRefColNames(Arrays.asList(refColNames));
  }

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // Keys are read in a fixed order, and a missing key always applies its default, so a repeated
    // import fully replaces earlier values.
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
    property = _properties.get("ColNames");
    // A missing ColNames becomes an empty list rather than null, which matches the @NotNull
    // setter.
    setColNames(property != null ? PropertyConverter.importListOfString(property) : Collections.emptyList());
    property = _properties.get("RefSchemaName");
    setRefSchemaName(property != null ? PropertyConverter.importString(property) : null);
    property = _properties.get("RefTableName");
    setRefTableName(property != null ? PropertyConverter.importString(property) : null);
    property = _properties.get("RefTableId");
    setRefTableId(property != null ? PropertyConverter.importLong(property) : 0);
    property = _properties.get("RefKeyName");
    setRefKeyName(property != null ? PropertyConverter.importString(property) : null);
    property = _properties.get("RefColNames");
    setRefColNames(property != null ? PropertyConverter.importListOfString(property) : Collections.emptyList());
  }
}
