/*
 * Defines the editable form of a SQLite key constraint on a table. It covers the column list, the
 * conflict algorithm, whether the key is primary and the name of an underlying index. Its table
 * and schema come from the parent table, and it has no child element families. importProperties
 * fills nine properties from a string map through PropertyConverter and applies defaults for
 * missing keys.
 */
package com.intellij.database.dialects.sqlite.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModKey;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.model.properties.SqliteOnConflictAlgorithm;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SqliteModKey extends SqliteKey, SqliteModConstraint2, BasicModKey {
  @NotNull
  @Override
  default SqliteModTable getTable() {
    // The table is the parent itself.
    return getParent();
  }
  @NotNull
  @Override
  SqliteModTable getParent();
  @NotNull
  @Override
  ModNamingFamily<? extends SqliteModKey> getParentFamily();
  @NotNull
  @Override
  default SqliteModSchema getSchema() {
    // The schema is derived from the owning table, so it changes only when the parent does.
    return getTable().getSchema();
  }
  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // A key owns no child elements, so this is always the immutable empty list.
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String value);
  @Override
  void setColNames(@NotNull List<String> value);
  @SuppressWarnings("unchecked")
  @Override
  default void setColNames(String... value) {
    // Wraps the arguments in a fixed-size list backed by the array. No arguments gives an empty
    // column list.
    setColNames(Arrays.asList(value));
  }
  @Override
  void setOnConflict(@Nullable SqliteOnConflictAlgorithm value);
  @Override
  void setPrimary(boolean value);
  void setUnderlyingIndexName(@Nullable String value);

  @SuppressWarnings("RedundantCast")
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String colNames = _properties.get("ColNames");
    String onConflict = _properties.get("OnConflict");
    String primary = _properties.get("Primary");
    String underlyingIndexName = _properties.get("UnderlyingIndexName");

    // Each setter runs unconditionally, so importing a map that lacks a key overwrites the stored
    // value with that key's default. For example, an empty map gives the name ModelConsts.NO_NAME,
    // false flags and a null comment.
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : (String)null);
    // ColNames defaults to an empty list, and the nullable OnConflict defaults to null.
    setColNames(colNames != null ? PropertyConverter.importListOfString(colNames) : Collections.emptyList());
    setOnConflict(onConflict != null ? PropertyConverter.importSqliteOnConflictAlgorithm(onConflict) : (SqliteOnConflictAlgorithm)null);
    // Primary defaults to false, so a map without the Primary key yields a non-primary key. A
    // missing UnderlyingIndexName becomes null.
    setPrimary(primary != null ? PropertyConverter.importBoolean(primary) : false);
    setUnderlyingIndexName(underlyingIndexName != null ? PropertyConverter.importString(underlyingIndexName) : (String)null);
  }
}
