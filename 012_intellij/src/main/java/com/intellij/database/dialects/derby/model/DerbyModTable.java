/*
 * Defines the editable form of a Derby table in the database model: a table whose parent is a
 * Derby schema and which owns six child families. Navigation is derived, so getSchema returns
 * getParent, and columns and triggers reach their schema by going through their table. getFamilies
 * exposes the children in a fixed order. importProperties rebuilds the table's own scalar
 * properties from a string map by calling each of its setters once.
 */
package com.intellij.database.dialects.derby.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DerbyModTable extends DerbyTable, DerbyModLikeTable {
  //region ------------------------Navigation-----------------------------------------------------------------------------
  /**
   * Returns schema for current element.
   */
  @NotNull
  @Override
  default DerbyModSchema getSchema() {
    // For a table, schema and parent are the same object; child elements such as columns and
    // triggers call this to resolve their own schema.
    return getParent();
  }
  //endregion --------------------Navigation-----------------------------------------------------------------------------

  //region ------------------------Platform named elements----------------------------------------------------------------
  /**
   * Returns parent schema for current element.
   */
  @NotNull
  @Override
  DerbyModSchema getParent();

  @NotNull
  @Override
  ModNamingFamily<? extends DerbyModTable> getParentFamily();

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setSystem(boolean system);

  void setTemporary(boolean temporary);

  /**
   * Columns use a positioning naming family while indices, keys, foreign keys, checks and triggers
   * use plain naming families, which fits the short position each column carries.
   */
  @NotNull
  @Override
  ModPositioningNamingFamily<? extends DerbyModTableColumn> getColumns();

  @NotNull
  @Override
  ModNamingFamily<? extends DerbyModIndex> getIndices();

  @NotNull
  @Override
  ModNamingFamily<? extends DerbyModKey> getKeys();

  @NotNull
  @Override
  ModNamingFamily<? extends DerbyModForeignKey> getForeignKeys();

  @NotNull
  @Override
  ModNamingFamily<? extends DerbyModCheck> getChecks();

  @NotNull
  @Override
  ModNamingFamily<? extends DerbyModTrigger> getTriggers();

  /**
   * Returns complete descendants list, i.e columns, indices etc.
   */
  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // The order is columns, indices, keys, foreign keys, checks, then triggers; Arrays.asList
    // gives a fixed-size list, so callers cannot add or remove families, and each call builds a
    // new list.
    return Arrays.asList(getColumns(), getIndices(), getKeys(), getForeignKeys(), getChecks(), getTriggers());
  }
  //endregion --------------------Platform named elements----------------------------------------------------------------

  //region ------------------------Utils----------------------------------------------------------------------------------
  /**
   * Imports element properties from a map keyed by property name; absent keys fall back to defaults.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // Holds most of the map keys; "Comment" and "System" are looked up by literal below, spelled
    // the same as in the other element interfaces.
    class PropertyKey {
      private static final String NAME = "Name";
      private static final String NAME_SURROGATE = "NameSurrogate";
      private static final String NAME_SCRIPTED = "NameScripted";
      private static final String NAME_QUOTED = "NameQuoted";
      private static final String IS_TEMPORARY = "Temporary";
    }
    String name = _properties.get(PropertyKey.NAME);
    String nameSurrogate = _properties.get(PropertyKey.NAME_SURROGATE);
    String nameScripted = _properties.get(PropertyKey.NAME_SCRIPTED);
    String nameQuoted = _properties.get(PropertyKey.NAME_QUOTED);
    String comment = _properties.get("Comment");
    String isSystem = _properties.get("System");
    String isTemporary = _properties.get(PropertyKey.IS_TEMPORARY);

    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    // The short-circuit && means importBoolean only sees a present value; a missing key gives
    // false, so a map without "NameSurrogate" leads to setNameSurrogate(false).
    setNameSurrogate(nameSurrogate != null && PropertyConverter.importBoolean(nameSurrogate));
    setNameScripted(nameScripted != null && PropertyConverter.importBoolean(nameScripted));
    setNameQuoted(nameQuoted != null && PropertyConverter.importBoolean(nameQuoted));
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setSystem(isSystem != null && PropertyConverter.importBoolean(isSystem));
    // Every setter runs on each call, so a map that lacks a key resets that property to its
    // default, for example NO_NAME or a null comment, instead of keeping the earlier value; the
    // import overwrites rather than merges.
    setTemporary(isTemporary != null && PropertyConverter.importBoolean(isTemporary));
  }
  //endregion --------------------Utils----------------------------------------------------------------------------------
}
