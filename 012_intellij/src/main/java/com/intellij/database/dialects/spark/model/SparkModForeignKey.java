/*
 * Describes a modifiable foreign key in a Spark model. It reaches its owning table and schema
 * through its parent and declares setters for its column list and for the referenced schema, table
 * and key names. importProperties fills all of these from a string map, and the key has no child
 * families, so a walk of the model stops here.
 */
package com.intellij.database.dialects.spark.model;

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

public interface SparkModForeignKey extends SparkForeignKey, SparkModConstraint, HiveBaseModForeignKey {


  @NotNull
  @Override
  default SparkModTable getTable() {
    return getParent();
  }

  @NotNull
  @Override
  SparkModTable getParent();

  @NotNull
  @Override
  ModNamingFamily<? extends SparkModForeignKey> getParentFamily();

  @NotNull
  @Override
  default SparkModSchema getSchema() {
    return getTable().getSchema();
  }

  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String value);

  @Override
  void setColNames(@NotNull List<String> value);

  @Override
  default void setColNames(String... value) {
    setColNames(Arrays.asList(value));
  }

  @Override
  void setRefSchemaName(@Nullable String value);

  @Override
  void setRefTableName(@Nullable String value);

  @Override
  void setRefKeyName(@Nullable String value);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String _name = _properties.get("Name");
    String _nameSurrogate = _properties.get("NameSurrogate");
    String _nameScripted = _properties.get("NameScripted");
    String _nameQuoted = _properties.get("NameQuoted");
    String _comment = _properties.get("Comment");
    String _colNames = _properties.get("ColNames");
    String _refSchemaName = _properties.get("RefSchemaName");
    String _refTableName = _properties.get("RefTableName");
    String _refKeyName = _properties.get("RefKeyName");

    setName(_name != null ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
    setNameSurrogate(_nameSurrogate != null ? PropertyConverter.importBoolean(_nameSurrogate) : false);
    setNameScripted(_nameScripted != null ? PropertyConverter.importBoolean(_nameScripted) : false);
    setNameQuoted(_nameQuoted != null ? PropertyConverter.importBoolean(_nameQuoted) : false);
    setComment(_comment != null ? PropertyConverter.importString(_comment) : null);
    setColNames(_colNames != null ? PropertyConverter.importListOfString(_colNames) : Collections.emptyList());
    setRefSchemaName(_refSchemaName != null ? PropertyConverter.importString(_refSchemaName) : null);
    setRefTableName(_refTableName != null ? PropertyConverter.importString(_refTableName) : null);
    setRefKeyName(_refKeyName != null ? PropertyConverter.importString(_refKeyName) : null);
  }
}
