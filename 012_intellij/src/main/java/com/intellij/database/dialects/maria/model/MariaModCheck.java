/*
 * Describes a modifiable check constraint on a MariaDB table: getTable returns the parent, and
 * getSchema is reached through that table. importProperties copies each known key of a string map
 * into its setter, parsing present values with PropertyConverter and falling back to a default
 * when a key is absent.
 */
package com.intellij.database.dialects.maria.model;

import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModConstraint;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModCheck;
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

public interface MariaModCheck extends MariaCheck, MysqlBaseModConstraint, BasicModCheck {
  @NotNull
  @Override default MariaModTable getTable() {
    return getParent();
  }

  @NotNull
  @Override MariaModTable getParent();

  @NotNull
  @Override
  ModNamingFamily<? extends MariaModCheck> getParentFamily();

  @NotNull
  @Override default MariaModSchema getSchema() {
    // Not stored here; each call asks the parent table for its schema.
    return getTable().getSchema();
  }

  @NotNull
  @Override default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.<ModFamily<? extends BasicModElement>>emptyList();
  }


  @Override
  void setComment(@Nullable String value);

  @Override
  void setColNames(@NotNull List<String> value);
  /**
   * Arrays.asList wraps the given array in a fixed-size list view without copying it here, then
   * hands it to the List setter; a call with no arguments passes an empty list.
   */
  @Override
  default void setColNames(String... value) {
    setColNames(Arrays.asList(value));
  }

  @Override
  void setDeferrable(boolean value);

  @Override
  void setInitiallyDeferred(boolean value);

  @Override
  void setPredicate(@Nullable String value);


  /**
   * All nine setters run on every import, so properties missing from the map are reset, not kept.
   */
  @Override default void importProperties(@NotNull Map<String, String> _properties) {
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String colNames = _properties.get("ColNames");
    String deferrable = _properties.get("Deferrable");
    String initiallyDeferred = _properties.get("InitiallyDeferred");
    String predicate = _properties.get("Predicate");

    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    // A missing ColNames becomes an empty list rather than null, matching the NotNull list setter;
    // missing Deferrable and InitiallyDeferred become false and a missing Predicate becomes null.
    setColNames(colNames != null ? PropertyConverter.importListOfString(colNames) : Collections.<String>emptyList());
    setDeferrable(deferrable != null ? PropertyConverter.importBoolean(deferrable) : false);
    setInitiallyDeferred(initiallyDeferred != null ? PropertyConverter.importBoolean(initiallyDeferred) : false);
    setPredicate(predicate != null ? PropertyConverter.importString(predicate) : null);
  }
}
