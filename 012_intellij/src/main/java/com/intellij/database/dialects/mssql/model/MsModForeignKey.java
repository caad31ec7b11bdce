/*
 * Defines the editable form of a foreign key on an MS table. The key's parent is the table, its
 * schema is taken from that table, and it owns no child families. Besides the shared constraint
 * setters, it holds the referenced side (table id, schema, table and key names, referenced
 * columns) and the update and delete cascade rules. importProperties reads eighteen keys from a
 * string map and sets every property, converting present values through PropertyConverter and
 * using a fixed default for each missing one.
 */
package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModForeignKey;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.CascadeRule;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Модифицируемое представление внешнего ключа.
 */
public interface MsModForeignKey extends MsForeignKey, MsModConstraint, BasicModForeignKey {
  /**
   * The owning table is simply the parent.
   */
  @Override
  public default @NotNull MsModTable getTable() {
    return getParent();
  }

  @Override
  public @NotNull MsModTable getParent();

  @Override
  public @NotNull ModNamingIdentifyingFamily<? extends MsModForeignKey> getParentFamily();

  /**
   * The schema is not stored on the key; it is looked up through the owning table on each call, so
   * it always follows that table.
   */
  @Override
  public default @NotNull MsModSchema getSchema() {
    return getTable().getSchema();
  }

  @Override
  public default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  public void setComment(@Nullable String comment);

  @Override
  public void setCreatedTimestamp(@Nullable Date createdTimestamp);

  @Override
  public void setModifiedTimestamp(@Nullable Date modifiedTimestamp);

  @Override
  public void setColNames(@NotNull List<String> colNames);

  /**
   * Arrays.asList gives a fixed-size list backed by the given array; with no arguments the list is
   * empty.
   */
  @Override
  public default void setColNames(String... colNames) {
    setColNames(Arrays.asList(colNames));
  }

  @Override
  public void setDeferrable(boolean deferrable);

  @Override
  public void setInitiallyDeferred(boolean initiallyDeferred);

  /**
   * The parameter is a primitive long, so the referenced table id is never null; importProperties
   * stores 0 when RefTableId is absent.
   */
  public void setRefTableId(long refTableId);

  @Override
  public void setRefSchemaName(@Nullable String refSchemaName);

  @Override
  public void setRefTableName(@Nullable String refTableName);

  @Override
  public void setRefKeyName(@Nullable String refKeyName);

  @Override
  public void setRefColNames(@NotNull List<String> refColNames);

  /**
   * This wraps the referenced columns with Arrays.asList in the same way as setColNames. The two
   * lists are set independently, and nothing here compares their lengths.
   */
  public default void setRefColNames(String... refColNames) {
    setRefColNames(Arrays.asList(refColNames));
  }

  @Override
  public void setOnUpdate(@NotNull CascadeRule onUpdate);

  @Override
  public void setOnDelete(@NotNull CascadeRule onDelete);

  /**
   * Each call sets all eighteen properties, so an absent key resets its property to the default
   * instead of keeping the earlier value.
   */
  @Override
  public default void importProperties(@NotNull Map<String, String> _properties) {
    String objectId = _properties.get("ObjectId");
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String createdTimestamp = _properties.get("CreatedTimestamp");
    String modifiedTimestamp = _properties.get("ModifiedTimestamp");
    String colNames = _properties.get("ColNames");
    String deferrable = _properties.get("Deferrable");
    String initiallyDeferred = _properties.get("InitiallyDeferred");
    String refTableId = _properties.get("RefTableId");
    String refSchemaName = _properties.get("RefSchemaName");
    String refTableName = _properties.get("RefTableName");
    String refKeyName = _properties.get("RefKeyName");
    String refColNames = _properties.get("RefColNames");
    String onUpdate = _properties.get("OnUpdate");
    String onDelete = _properties.get("OnDelete");

    // A missing ObjectId becomes Long.MIN_VALUE, while a missing RefTableId below becomes 0, so
    // the two id fields use different defaults.
    setObjectId(objectId == null ? Long.MIN_VALUE : PropertyConverter.importLong(objectId));
    setName(name == null ? ModelConsts.NO_NAME : PropertyConverter.importString(name));
    setNameSurrogate(nameSurrogate == null ? false : PropertyConverter.importBoolean(nameSurrogate));
    setNameScripted(nameScripted == null ? false : PropertyConverter.importBoolean(nameScripted));
    setNameQuoted(nameQuoted == null ? false : PropertyConverter.importBoolean(nameQuoted));
    setComment(comment == null ? null : PropertyConverter.importString(comment));
    setCreatedTimestamp(createdTimestamp == null ? null : PropertyConverter.importDate(createdTimestamp));
    setModifiedTimestamp(modifiedTimestamp == null ? null : PropertyConverter.importDate(modifiedTimestamp));
    setColNames(colNames == null ? Collections.emptyList() : PropertyConverter.importListOfString(colNames));
    setDeferrable(deferrable == null ? false : PropertyConverter.importBoolean(deferrable));
    setInitiallyDeferred(initiallyDeferred == null ? false : PropertyConverter.importBoolean(initiallyDeferred));
    setRefTableId(refTableId == null ? 0 : PropertyConverter.importLong(refTableId));
    setRefSchemaName(refSchemaName == null ? null : PropertyConverter.importString(refSchemaName));
    setRefTableName(refTableName == null ? null : PropertyConverter.importString(refTableName));
    setRefKeyName(refKeyName == null ? null : PropertyConverter.importString(refKeyName));
    // A missing RefColNames gives an empty list, since setRefColNames takes a non-null list.
    setRefColNames(refColNames == null ? Collections.emptyList() : PropertyConverter.importListOfString(refColNames));
    // A missing OnUpdate or OnDelete becomes CascadeRule.no_action. For example, a map with only
    // Name and RefTableName yields RefTableId 0, null RefSchemaName and RefKeyName, empty column
    // lists and no_action for both rules.
    setOnUpdate(onUpdate == null ? CascadeRule.no_action : PropertyConverter.importCascadeRule(onUpdate));
    setOnDelete(onDelete == null ? CascadeRule.no_action : PropertyConverter.importCascadeRule(onDelete));
  }
}
