/*
 * Defines the editable form of a SQLite check constraint that belongs to a table. Its table and
 * schema come from the parent link, and it has no child element families. importProperties
 * rebuilds its state from a map of string properties. Each value is looked up by key, converted
 * through PropertyConverter and passed to the matching setter, and a fixed default is used when a
 * key is missing.
 */
package com.intellij.database.dialects.sqlite.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModCheck;
import com.intellij.database.model.basic.BasicModElement;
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

public interface SqliteModCheck extends SqliteCheck, SqliteModConstraint2, BasicModCheck {
  @NotNull
  @Override
  default SqliteModTable getTable() {
    // The owning table is the parent itself, so the table and the parent never differ.
    return getParent();
  }
  @NotNull
  @Override
  SqliteModTable getParent();
  @NotNull
  @Override
  ModNamingFamily<? extends SqliteModCheck> getParentFamily();
  @NotNull
  @Override
  default SqliteModSchema getSchema() {
    // The schema is reached through the table, so it follows whichever table the check belongs to.
    return getTable().getSchema();
  }
  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // A check has no child element families, and the returned list is the immutable shared empty
    // list.
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String value);
  @Override
  void setColNames(@NotNull List<String> value);
  @SuppressWarnings("unchecked")
  @Override
  default void setColNames(String... value) {
    // Wraps the arguments in a fixed-size list backed by the array, so a call with no arguments
    // sets an empty column list.
    setColNames(Arrays.asList(value));
  }
  @Override
  void setOnConflict(@Nullable SqliteOnConflictAlgorithm value);
  @Override
  void setPredicate(@Nullable String value);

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
    String predicate = _properties.get("Predicate");

    // Every setter runs even when its key is absent, so a missing key resets the property to its
    // default rather than keeping the old value. For example, a map holding only Name leaves the
    // comment and predicate null, the column names empty and all three name flags false.
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : (String)null);
    setColNames(colNames != null ? PropertyConverter.importListOfString(colNames) : Collections.emptyList());
    // The conflict algorithm is nullable, so an absent OnConflict clears it instead of picking
    // one.
    setOnConflict(onConflict != null ? PropertyConverter.importSqliteOnConflictAlgorithm(onConflict) : (SqliteOnConflictAlgorithm)null);
    setPredicate(predicate != null ? PropertyConverter.importString(predicate) : (String)null);
  }
}
