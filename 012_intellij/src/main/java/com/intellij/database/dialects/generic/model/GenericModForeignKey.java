/*
 * Defines the modifiable view of a foreign key in the generic dialect model. The key belongs to a
 * table and finds its schema through that table. It records its own columns and the target it
 * references by schema, table, key and column names. importProperties fills all fourteen fields
 * from a string map, converting present values through PropertyConverter and using defaults for
 * absent keys, including no_action for both cascade rules. A foreign key owns no child families.
 */
package com.intellij.database.dialects.generic.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModForeignKey;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.properties.CascadeRule;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GenericModForeignKey extends GenericForeignKey, GenericModConstraint, BasicModForeignKey {
  @NotNull
  @Override
  default GenericModTable getTable() {
    // The owning table is the parent itself, so getTable and getParent always agree.
    @NotNull GenericModTable $result_r = getParent();
    return $result_r;
  }

  @NotNull
  @Override
  GenericModTable getParent();

  @NotNull
  @Override
  ModNamingFamily<? extends GenericModForeignKey> getParentFamily();

  @NotNull
  @Override
  default GenericModSchema getSchema() {
    // The schema comes from the owning table on each call rather than from a stored field.
    @NotNull GenericModSchema $result_r = getTable().getSchema();
    return $result_r;
  }

  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    @NotNull List<? extends ModFamily<? extends BasicModElement>> $result = Collections.emptyList();
    return $result;
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setColNames(@NotNull List<String> colNames);

  @Override
  default void setColNames(String... colNames) {
    // Arrays.asList gives a fixed-size list over the passed array, which goes to the List
    // overload. A call with no arguments yields an empty list.
    setColNames(Arrays.asList(colNames));
  }

  @Override
  void setDeferrable(boolean deferrable);

  @Override
  void setInitiallyDeferred(boolean initiallyDeferred);

  /**
   * The target is kept as plain names rather than element references. Each target name may be
   * null, and only the target column list must be non-null.
   */
  @Override
  void setRefSchemaName(@Nullable String refSchemaName);

  @Override
  void setRefTableName(@Nullable String refTableName);

  @Override
  void setRefKeyName(@Nullable String refKeyName);

  @Override
  void setRefColNames(@NotNull List<String> refColNames);

  default void setRefColNames(String... refColNames) {
    // This is the same wrapping as the columns overload: the array becomes a fixed-size list
    // handed to the List setter.
    setRefColNames(Arrays.asList(refColNames));
  }

  @Override
  void setOnDelete(@NotNull CascadeRule onDelete);

  @Override
  void setOnUpdate(@NotNull CascadeRule onUpdate);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // All fourteen keys are read first. An absent key reads as null and picks the default below.
    String PROPERTY_Name = _properties.get("Name");
    String PROPERTY_NameSurrogate = _properties.get("NameSurrogate");
    String PROPERTY_NameScripted = _properties.get("NameScripted");
    String PROPERTY_NameQuoted = _properties.get("NameQuoted");
    String PROPERTY_Comment = _properties.get("Comment");
    String PROPERTY_ColNames = _properties.get("ColNames");
    String PROPERTY_Deferrable = _properties.get("Deferrable");
    String PROPERTY_InitiallyDeferred = _properties.get("InitiallyDeferred");
    String PROPERTY_RefSchemaName = _properties.get("RefSchemaName");
    String PROPERTY_RefTableName = _properties.get("RefTableName");
    String PROPERTY_RefKeyName = _properties.get("RefKeyName");
    String PROPERTY_RefColNames = _properties.get("RefColNames");
    String PROPERTY_OnDelete = _properties.get("OnDelete");
    String PROPERTY_OnUpdate = _properties.get("OnUpdate");

    // Every setter runs on each import, so omitted keys reset fields rather than keep earlier
    // values.
    this.setName(PROPERTY_Name != null ? PropertyConverter.importString(PROPERTY_Name) : (ModelConsts.NO_NAME));
    this.setNameSurrogate(PROPERTY_NameSurrogate != null ? PropertyConverter.importBoolean(PROPERTY_NameSurrogate) : (false));
    this.setNameScripted(PROPERTY_NameScripted != null ? PropertyConverter.importBoolean(PROPERTY_NameScripted) : (false));
    this.setNameQuoted(PROPERTY_NameQuoted != null ? PropertyConverter.importBoolean(PROPERTY_NameQuoted) : (false));
    this.setComment(PROPERTY_Comment != null ? PropertyConverter.importString(PROPERTY_Comment) : ((String)null));
    this.setColNames(PROPERTY_ColNames != null ? PropertyConverter.importListOfString(PROPERTY_ColNames) : (Collections.emptyList()));
    this.setDeferrable(PROPERTY_Deferrable != null ? PropertyConverter.importBoolean(PROPERTY_Deferrable) : (false));
    this.setInitiallyDeferred(PROPERTY_InitiallyDeferred != null ? PropertyConverter.importBoolean(PROPERTY_InitiallyDeferred) : (false));
    // Missing target names become null, and missing target columns become an empty list. A map
    // with only "RefTableName" thus yields a key whose target table is named while its target
    // schema, key name and columns stay unset.
    this.setRefSchemaName(PROPERTY_RefSchemaName != null ? PropertyConverter.importString(PROPERTY_RefSchemaName) : ((String)null));
    this.setRefTableName(PROPERTY_RefTableName != null ? PropertyConverter.importString(PROPERTY_RefTableName) : ((String)null));
    this.setRefKeyName(PROPERTY_RefKeyName != null ? PropertyConverter.importString(PROPERTY_RefKeyName) : ((String)null));
    this.setRefColNames(PROPERTY_RefColNames != null ? PropertyConverter.importListOfString(PROPERTY_RefColNames) : (Collections.emptyList()));
    // The two rules default independently, so supplying "OnDelete" alone still resets the update
    // rule to no_action.
    this.setOnDelete(PROPERTY_OnDelete != null ? PropertyConverter.importCascadeRule(PROPERTY_OnDelete) : (CascadeRule.no_action));
    this.setOnUpdate(PROPERTY_OnUpdate != null ? PropertyConverter.importCascadeRule(PROPERTY_OnUpdate) : (CascadeRule.no_action));
  }

}
