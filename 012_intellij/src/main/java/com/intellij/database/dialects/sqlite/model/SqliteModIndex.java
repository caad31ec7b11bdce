/*
 * Defines the editable form of a SQLite index on a table. It holds a column list, a set of reverse
 * column names, a list of column collations, a unique flag and a condition string. The table and
 * schema come from the parent table, and there are no child element families. importProperties
 * maps ten string properties onto the setters, using PropertyConverter for conversion and a
 * default for each absent key.
 */
package com.intellij.database.dialects.sqlite.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModIndex;
import com.intellij.database.model.basic.BasicModNamedElement;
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

public interface SqliteModIndex extends SqliteIndex, BasicModNamedElement, BasicModIndex {
  @NotNull
  @Override
  default SqliteModTable getTable() {
    // The table is the parent, so the index is always tied to the table that contains it.
    return getParent();
  }
  @NotNull
  @Override
  SqliteModTable getParent();
  @NotNull
  @Override
  ModNamingFamily<? extends SqliteModIndex> getParentFamily();
  @NotNull
  @Override
  default SqliteModSchema getSchema() {
    // The schema is resolved through the table rather than kept separately.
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
  @SuppressWarnings("unchecked")
  @Override
  default void setColNames(String... value) {
    // Wraps the arguments in a fixed-size list backed by the array. Order is kept as passed.
    setColNames(Arrays.asList(value));
  }
  /**
   * Takes a set, so each reverse column name is held at most once, unlike the ordered column list.
   */
  @Override
  void setReverseColNames(@NotNull Set<String> value);
  void setColumnCollations(@NotNull List<String> values);
  @SuppressWarnings("unchecked")
  default void setColumnCollations(String... values) {
    // Varargs form of the collation setter, wrapping the array the same way as the column names.
    setColumnCollations(Arrays.asList(values));
  }
  @Override
  void setUnique(boolean value);
  void setCondition(@Nullable String value);

  @SuppressWarnings("RedundantCast")
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String colNames = _properties.get("ColNames");
    String reverseColNames = _properties.get("ReverseColNames");
    String columnCollations = _properties.get("ColumnCollations");
    String unique = _properties.get("Unique");
    String condition = _properties.get("Condition");

    // Every property is set on each import, so keys missing from the map reset values instead of
    // leaving them unchanged. The name falls back to ModelConsts.NO_NAME.
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : (String)null);
    setColNames(colNames != null ? PropertyConverter.importListOfString(colNames) : Collections.emptyList());
    // Reverse column names are read as a set and default to an empty set. ColumnCollations is read
    // as a list like ColNames but set separately from it.
    setReverseColNames(reverseColNames != null ? PropertyConverter.importSetOfString(reverseColNames) : Collections.emptySet());
    setColumnCollations(columnCollations != null ? PropertyConverter.importListOfString(columnCollations) : Collections.emptyList());
    // Unique defaults to false and Condition to null when absent, so an import without them yields
    // a non-unique index with no condition.
    setUnique(unique != null ? PropertyConverter.importBoolean(unique) : false);
    setCondition(condition != null ? PropertyConverter.importString(condition) : (String)null);
  }
}
