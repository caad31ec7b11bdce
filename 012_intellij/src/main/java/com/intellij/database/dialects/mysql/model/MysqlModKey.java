/*
 * Describes a modifiable key owned by a table, with setters for its name, columns, deferral flags,
 * underlying index name and primary flag. A default importProperties fills these from a string
 * map. Its parent is the table, its schema is read through that table, and it has no child
 * families. importProperties overwrites every property it handles and writes a default for each
 * key the map lacks.
 */
package com.intellij.database.dialects.mysql.model;

import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModKey;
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

public interface MysqlModKey extends MysqlKey, MysqlBaseModKey {
  @Override
  @NotNull
  MysqlModTable getParent();

  @Override
  @NotNull
  ModNamingFamily<? extends MysqlModKey> getParentFamily();

  /**
   * A key's parent is always its table, so this default just returns getParent under the table
   * role.
   */
  @Override
  @NotNull
  default MysqlModTable getTable() {
    return getParent();
  }

  /**
   * Resolves the schema in two hops, key to table to schema, so it follows whatever schema the
   * parent table reports.
   */
  @Override
  @NotNull
  default MysqlModSchema getSchema() {
    return getTable().getSchema();
  }

  /**
   * An empty family list means a key has no child elements to walk or modify.
   */
  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setColNames(@NotNull List<String> colNames);

  /**
   * The varargs form wraps the array with Arrays.asList and delegates to the list setter; calling
   * it with no arguments gives an empty column list.
   */
  @Override
  default void setColNames(String... colNames) {
    setColNames(Arrays.asList(colNames));
  }

  @Override
  void setDeferrable(boolean deferrable);

  @Override
  void setInitiallyDeferred(boolean initiallyDeferred);

  @Override
  void setUnderlyingIndexName(@Nullable String underlyingIndexName);

  @Override
  void setPrimary(boolean primary);

  /**
   * Missing keys reset to defaults instead of keeping earlier values. An absent
   * "UnderlyingIndexName" gives null, so a key imported without it loses any value it held before.
   * Absent "Deferrable", "InitiallyDeferred" and "Primary" all become false, and an absent
   * "ColNames" becomes an empty list.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    @Nullable String name = _properties.get("Name");
    @Nullable String nameSurrogate = _properties.get("NameSurrogate");
    @Nullable String nameScripted = _properties.get("NameScripted");
    @Nullable String nameQuoted = _properties.get("NameQuoted");
    @Nullable String comment = _properties.get("Comment");
    @Nullable String colNames = _properties.get("ColNames");
    @Nullable String deferrable = _properties.get("Deferrable");
    @Nullable String initiallyDeferred = _properties.get("InitiallyDeferred");
    @Nullable String underlyingIndexName = _properties.get("UnderlyingIndexName");
    @Nullable String primary = _properties.get("Primary");
    // A missing "Name" falls back to ModelConsts.NO_NAME instead of null, and the three name flags
    // that follow default to false.
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setColNames(colNames != null ? PropertyConverter.importListOfString(colNames) : Collections.emptyList());
    setDeferrable(deferrable != null ? PropertyConverter.importBoolean(deferrable) : false);
    setInitiallyDeferred(initiallyDeferred != null ? PropertyConverter.importBoolean(initiallyDeferred) : false);
    setUnderlyingIndexName(underlyingIndexName != null ? PropertyConverter.importString(underlyingIndexName) : null);
    setPrimary(primary != null ? PropertyConverter.importBoolean(primary) : false);

  }
}
