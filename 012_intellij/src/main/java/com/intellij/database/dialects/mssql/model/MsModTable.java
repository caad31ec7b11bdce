/*
 * Declares the writable table element of this dialect's model: a schema-owned object with seven
 * child families (columns, indices, keys, foreign keys, checks, default constraints and triggers).
 * Each family has its own typed getter, and getFamilies gathers all of them. The default
 * importProperties sets only the table's own identity, name, comment and timestamp properties from
 * a string map. Child elements are not touched by it.
 */
package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MsModTable extends MsTable, MsModTableOrView, MsModStoredTable {
  @Override
  @NotNull
  default MsModSchema getSchema() {
    // Returns the parent, so the schema and the parent are always the same object.
    return getParent();
  }

  @Override
  @NotNull
  MsModSchema getParent();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends MsModTable> getParentFamily();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends MsModTableColumn> getColumns();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends MsModIndex> getIndices();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends MsModKey> getKeys();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends MsModForeignKey> getForeignKeys();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends MsModCheck> getChecks();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends MsModDefaultConstraint> getDefaultConstraints();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends MsModTrigger> getTriggers();

  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Builds a new fixed-size list on each call, in the order columns, indices, keys, foreign
    // keys, checks, default constraints, triggers, so code walking the children sees them in that
    // order. The list cannot grow or shrink, and a family added to the getters must also be added
    // here to be included.
    return Arrays.asList(getColumns(), getIndices(), getKeys(), getForeignKeys(), getChecks(), getDefaultConstraints(), getTriggers());
  }

  @Override
  void setComment(@Nullable String newValue);

  @Override
  void setCreatedTimestamp(@Nullable Date newValue);

  @Override
  void setModifiedTimestamp(@Nullable Date newValue);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // All eight keys are read before any setter runs; missing or null-valued entries give null
    // here.
    String _ObjectId = _properties.get("ObjectId");
    String _Name = _properties.get("Name");
    String _NameSurrogate = _properties.get("NameSurrogate");
    String _NameScripted = _properties.get("NameScripted");
    String _NameQuoted = _properties.get("NameQuoted");
    String _Comment = _properties.get("Comment");
    String _CreatedTimestamp = _properties.get("CreatedTimestamp");
    String _ModifiedTimestamp = _properties.get("ModifiedTimestamp");
    // Defaults when a key is absent are Long.MIN_VALUE for the object id, ModelConsts.NO_NAME for
    // the name, false for the three name flags, and null for the comment and both timestamps. For
    // instance, an empty map resets every one of these to its default rather than leaving earlier
    // values in place.
    setObjectId(_ObjectId != null ? PropertyConverter.importLong(_ObjectId) : Long.MIN_VALUE);
    setName(_Name != null ? PropertyConverter.importString(_Name) : ModelConsts.NO_NAME);
    setNameSurrogate(_NameSurrogate != null ? PropertyConverter.importBoolean(_NameSurrogate) : false);
    setNameScripted(_NameScripted != null ? PropertyConverter.importBoolean(_NameScripted) : false);
    setNameQuoted(_NameQuoted != null ? PropertyConverter.importBoolean(_NameQuoted) : false);
    setComment(_Comment != null ? PropertyConverter.importString(_Comment) : null);
    setCreatedTimestamp(_CreatedTimestamp != null ? PropertyConverter.importDate(_CreatedTimestamp) : null);
    setModifiedTimestamp(_ModifiedTimestamp != null ? PropertyConverter.importDate(_ModifiedTimestamp) : null);
  }
}
