/*
 * Mutable HSQL model view of a foreign key on a table: it finds its table and schema through the
 * parent chain and declares setters for local and referenced columns, the referenced schema, table
 * and key names, and the delete and update rules. importProperties handles twelve keys. Each
 * present value passes through PropertyConverter and each absent one gets a default, so every
 * property is rewritten on each import.
 */
package com.intellij.database.dialects.hsql.model;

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

public interface HsqlModForeignKey extends HsqlForeignKey,
  HsqlModConstraint,
  BasicModForeignKey
{
  @Override
  default @NotNull HsqlModTable getTable() {
    return getParent();
  }

  @Override
  @NotNull HsqlModTable getParent();

  @Override
  @NotNull ModNamingFamily<? extends HsqlModForeignKey> getParentFamily();

  @Override
  default @NotNull HsqlModSchema getSchema() {
    // The schema is taken from the owning table, not from RefSchemaName; the referenced schema is
    // held only as a name and may differ.
    return getTable().getSchema();
  }

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setColNames(@NotNull List<String> colNames);

  /**
   * Wraps the varargs array as a list and delegates to the List setter, so setColNames("ID")
   * passes the list [ID].
   */
  @Override
  default void setColNames(String... colNames) { setColNames(Arrays.asList(colNames)); }

  @Override
  void setRefSchemaName(@Nullable String refSchemaName);

  @Override
  void setRefTableName(@Nullable String refTableName);

  @Override
  void setRefKeyName(@Nullable String refKeyName);

  @Override
  void setRefColNames(@NotNull List<String> refColNames);

  /**
   * Varargs form for the referenced columns, which also delegates to the List setter so each
   * column list has a single place where it is stored.
   */
  default void setRefColNames(String... refColNames) { setRefColNames(Arrays.asList(refColNames)); }

  @Override
  void setOnDelete(@NotNull CascadeRule onDelete);

  @Override
  void setOnUpdate(@NotNull CascadeRule onUpdate);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String colNames = _properties.get("ColNames");
    String refSchemaName = _properties.get("RefSchemaName");
    String refTableName = _properties.get("RefTableName");
    String refKeyName = _properties.get("RefKeyName");
    String refColNames = _properties.get("RefColNames");
    String onDelete = _properties.get("OnDelete");
    String onUpdate = _properties.get("OnUpdate");
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    // Both the local and the referenced column lists default to empty lists when absent, which
    // keeps them non-null as their setters require.
    setColNames(colNames != null ? PropertyConverter.importListOfString(colNames) : Collections.emptyList());
    // The referenced schema, table and key names each default to null when absent, so a key
    // imported without them records no target names.
    setRefSchemaName(refSchemaName != null ? PropertyConverter.importString(refSchemaName) : null);
    setRefTableName(refTableName != null ? PropertyConverter.importString(refTableName) : null);
    setRefKeyName(refKeyName != null ? PropertyConverter.importString(refKeyName) : null);
    setRefColNames(refColNames != null ? PropertyConverter.importListOfString(refColNames) : Collections.emptyList());
    // Both cascade rules default to CascadeRule.no_action when their keys are absent.
    setOnDelete(onDelete != null ? PropertyConverter.importCascadeRule(onDelete) : CascadeRule.no_action);
    setOnUpdate(onUpdate != null ? PropertyConverter.importCascadeRule(onUpdate) : CascadeRule.no_action);
  }
}
