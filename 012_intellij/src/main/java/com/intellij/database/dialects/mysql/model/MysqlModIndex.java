/*
 * Describes a modifiable index owned by a table, with setters for its properties and a default
 * importProperties that fills them from a string map. Navigation runs upward: the parent is the
 * table, and the schema is reached through that table. The index owns no child families.
 * importProperties writes every property it handles, and uses a default when the map has no key
 * for it.
 */
package com.intellij.database.dialects.mysql.model;

import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModIndex;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MysqlModIndex extends MysqlIndex, MysqlBaseModIndex {
  @Override
  @NotNull
  MysqlModTable getParent();

  @Override
  @NotNull
  ModNamingFamily<? extends MysqlModIndex> getParentFamily();

  /**
   * The parent of an index is always its table, so this default only narrows getParent to the
   * table role.
   */
  @Override
  @NotNull
  default MysqlModTable getTable() {
    return getParent();
  }

  /**
   * Finds the schema in two hops, index to table to schema, so it always matches the schema that
   * the parent table reports.
   */
  @Override
  @NotNull
  default MysqlModSchema getSchema() {
    return getTable().getSchema();
  }

  /**
   * The empty family list means an index has no child elements for generic code to walk.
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
   * The varargs form wraps the array with Arrays.asList and passes it to the list setter; calling
   * it with no arguments sets an empty column list.
   */
  @Override
  default void setColNames(String... colNames) {
    setColNames(Arrays.asList(colNames));
  }

  @Override
  void setReverseColNames(@NotNull Set<String> reverseColNames);

  @Override
  void setUnique(boolean unique);

  @Override
  void setType(@Nullable String type);

  /**
   * Each absent key resets its property to a default rather than keeping the old value. For
   * example, a map holding only "Unique" sets that flag from its text. The name falls back to
   * ModelConsts.NO_NAME, the three name flags become false, comment and type become null, and both
   * column collections become empty.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    @Nullable String name = _properties.get("Name");
    @Nullable String nameSurrogate = _properties.get("NameSurrogate");
    @Nullable String nameScripted = _properties.get("NameScripted");
    @Nullable String nameQuoted = _properties.get("NameQuoted");
    @Nullable String comment = _properties.get("Comment");
    @Nullable String colNames = _properties.get("ColNames");
    @Nullable String reverseColNames = _properties.get("ReverseColNames");
    @Nullable String unique = _properties.get("Unique");
    @Nullable String type = _properties.get("Type");
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setColNames(colNames != null ? PropertyConverter.importListOfString(colNames) : Collections.emptyList());
    setReverseColNames(reverseColNames != null ? PropertyConverter.importSetOfString(reverseColNames) : Collections.emptySet());
    setUnique(unique != null ? PropertyConverter.importBoolean(unique) : false);
    setType(type != null ? PropertyConverter.importString(type) : null);

  }
}
