/*
 * Describes the editable form of a DB2 table under a schema, exposing six child families:
 * triggers, columns, indices, keys, foreign keys and checks. getFamilies gathers them into one
 * list, letting callers walk all child elements through it. importProperties sets the table's own
 * scalar properties from a string map, using a default for each missing key.
 */
package com.intellij.database.dialects.db2.model;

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

public interface Db2ModTable extends Db2Table, Db2ModLikeTable, Db2ModTriggerTarget {
  @Override
  default @NotNull Db2ModSchema getSchema() {
    @SuppressWarnings("NullableProblems")
    @NotNull Db2ModSchema p = getParent();
    return p;
  }

  @Override
  @NotNull
  Db2ModSchema getParent();

  @Override
  @NotNull
  ModNamingFamily<? extends Db2ModTable> getParentFamily();

  @Override
  @NotNull
  ModNamingFamily<? extends Db2ModTrigger> getTriggers();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends Db2ModTableColumn> getColumns();

  @Override
  @NotNull
  ModNamingFamily<? extends Db2ModIndex> getIndices();

  @Override
  @NotNull
  ModNamingFamily<? extends Db2ModKey> getKeys();

  @Override
  @NotNull
  ModNamingFamily<? extends Db2ModForeignKey> getForeignKeys();

  @Override
  @NotNull
  ModNamingFamily<? extends Db2ModCheck> getChecks();

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // The list is built fresh on each call from the six getters in a fixed order, triggers first
    // and checks last. Arrays.asList gives a fixed-size list, so adding to it throws.
    @SuppressWarnings("NullableProblems") @NotNull List<? extends ModFamily<? extends BasicModElement>> f = Arrays.asList(getTriggers(), getColumns(), getIndices(), getKeys(), getForeignKeys(), getChecks());
    return f;
  }

  @Override
  @SuppressWarnings("RedundantThrows")
  void setComment(@Nullable String comment);

  @Override
  @SuppressWarnings("RedundantThrows")
  void setSystem(boolean system);

  void setTemporary(boolean temporary);

  @SuppressWarnings({"RedundantThrows", "SpellCheckingInspection"})
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // Only seven keys are read, and no ObjectId key. A map with only Name=T gives a null comment
    // and leaves the surrogate, scripted, quoted, system and temporary flags all false.
    String _name = _properties.get("Name");
    String _nameSurrogate = _properties.get("NameSurrogate");
    String _nameScripted = _properties.get("NameScripted");
    String _nameQuoted = _properties.get("NameQuoted");
    String _comment = _properties.get("Comment");
    String _system = _properties.get("System");
    String _temporary = _properties.get("Temporary");
    setName(_name != null ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
    setNameSurrogate(_nameSurrogate != null ? PropertyConverter.importBoolean(_nameSurrogate) : false);
    setNameScripted(_nameScripted != null ? PropertyConverter.importBoolean(_nameScripted) : false);
    setNameQuoted(_nameQuoted != null ? PropertyConverter.importBoolean(_nameQuoted) : false);
    setComment(_comment != null ? PropertyConverter.importString(_comment) : null);
    setSystem(_system != null ? PropertyConverter.importBoolean(_system) : false);
    setTemporary(_temporary != null ? PropertyConverter.importBoolean(_temporary) : false);
  }
}
