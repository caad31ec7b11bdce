/*
 * Defines an editable Hive foreign key that is owned by a table and reaches its schema through
 * that table. It holds the referenced schema, table and key names as plain nullable strings.
 * importProperties fills every property from a string map, and each missing key resets its value
 * to a default. The local column list is always stored through the List setter, which the varargs
 * form also calls.
 */
package com.intellij.database.dialects.hive.model;

import com.intellij.database.dialects.hivebase.model.HiveBaseModForeignKey;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HiveModForeignKey extends HiveForeignKey, HiveModConstraint, HiveBaseModForeignKey {
  @NotNull
  @Override
  default HiveModTable getTable() {
    // Returns the same object as getParent, typed as the owning table.
    return getParent();
  }

  @NotNull
  @Override
  HiveModTable getParent();

  @NotNull
  @Override
  ModNamingFamily<? extends HiveModForeignKey> getParentFamily();

  @NotNull
  @Override
  default HiveModSchema getSchema() {
    // The schema is not stored on the key; it is read from the owning table on each call.
    return getTable().getSchema();
  }

  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Foreign keys own no child families.
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setColNames(@NotNull List<String> elements);

  @Override
  default void setColNames(String... elements) {
    setColNames(Arrays.asList(elements));
  }

  @Override
  void setRefSchemaName(@Nullable String name);

  @Override
  void setRefTableName(@Nullable String name);

  @Override
  void setRefKeyName(@Nullable String name);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String key1Name = _properties.get("Name");
    String key1NameSurrogate = _properties.get("NameSurrogate");
    String key1NameScripted = _properties.get("NameScripted");
    String key1NameQuoted = _properties.get("NameQuoted");
    String key1Comment = _properties.get("Comment");
    String key1ColNames = _properties.get("ColNames");
    String key1RefSchemaName = _properties.get("RefSchemaName");
    String key1RefTableName = _properties.get("RefTableName");
    String key1RefKeyName = _properties.get("RefKeyName");
    setName(key1Name == null ? ModelConsts.NO_NAME : PropertyConverter.importString(key1Name));
    setNameSurrogate(key1NameSurrogate == null ? false : PropertyConverter.importBoolean(key1NameSurrogate));
    setNameScripted(key1NameScripted == null ? false : PropertyConverter.importBoolean(key1NameScripted));
    setNameQuoted(key1NameQuoted == null ? false : PropertyConverter.importBoolean(key1NameQuoted));
    setComment(key1Comment == null ? null : PropertyConverter.importString(key1Comment));
    // A missing "ColNames" gives an empty list rather than null, which fits the @NotNull List
    // setter.
    setColNames(key1ColNames == null ? Collections.emptyList() : PropertyConverter.importListOfString(key1ColNames));
    // The three reference names default to null when absent. They are stored only as converted
    // strings and are not resolved against the model here.
    setRefSchemaName(key1RefSchemaName == null ? null : PropertyConverter.importString(key1RefSchemaName));
    setRefTableName(key1RefTableName == null ? null : PropertyConverter.importString(key1RefTableName));
    setRefKeyName(key1RefKeyName == null ? null : PropertyConverter.importString(key1RefKeyName));
  }
}
