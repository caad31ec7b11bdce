/*
 * Models an editable Greenplum foreign key owned by a local table. The referenced side is held as
 * a table id, schema, table and key names, column names and column positions. getSchema walks from
 * key to local table to schema, and the key exposes no child families. The varargs setters wrap
 * their arguments as lists for the List overloads. importProperties reads every known key,
 * converts present values through PropertyConverter and gives each absent one a default, so an
 * import overwrites every field.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModForeignKey;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.CascadeRule;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GPlumModForeignKey extends GPlumForeignKey, PgGPlumBaseModForeignKey {
  /**
   * Returns getParent, which is narrowed to GPlumModLocalTable, so a foreign key is typed to sit
   * directly under a local table rather than an external one.
   */
  @Override
  default @NotNull GPlumModLocalTable getLocalTable() {
    @NotNull GPlumModLocalTable _result = getParent();
    return _result;
  }

  @Override
  @NotNull GPlumModLocalTable getParent();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends GPlumModForeignKey> getParentFamily();

  @Override
  default @NotNull GPlumModSchema getSchema() {
    @NotNull GPlumModSchema _result = getLocalTable().getSchema();
    return _result;
  }

  /**
   * A foreign key has no nested elements, so this returns the immutable empty list.
   */
  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    @NotNull List<? extends ModFamily<? extends BasicModElement>> _result = Collections.emptyList();
    return _result;
  }

  @Override
  void setComment(@Nullable String _value);

  @Override
  void setDeferrable(boolean _value);

  @Override
  void setInitiallyDeferred(boolean _value);

  @Override
  void setStateNumber(long _value);

  @Override
  void setColNames(@NotNull List<String> _value);

  /**
   * setColNames("a", "b") forwards the list [a, b], which is a fixed-size view over the varargs
   * array.
   */
  @Override
  default void setColNames(String... _value) {
    setColNames(Arrays.asList(_value));
  }

  @Override
  void setRefTableId(long _value);

  @Override
  void setRefColPositions(@NotNull List<Short> _value);

  /**
   * Boxed Short varargs match List<Short>. An int literal is not narrowed in a method call, so
   * callers must write setRefColPositions((short) 1) rather than passing 1.
   */
  @Override
  default void setRefColPositions(Short... _value) {
    setRefColPositions(Arrays.asList(_value));
  }

  @Override
  void setRefSchemaName(@Nullable String _value);

  @Override
  void setRefTableName(@Nullable String _value);

  @Override
  void setRefKeyName(@Nullable String _value);

  @Override
  void setRefColNames(@NotNull List<String> _value);

  @Override
  default void setRefColNames(String... _value) {
    setRefColNames(Arrays.asList(_value));
  }

  @Override
  void setOnDelete(@NotNull CascadeRule _value);

  @Override
  void setOnUpdate(@NotNull CascadeRule _value);

  /**
   * A map holding only Name and ColNames gives ObjectId Long.MIN_VALUE and RefTableId 0.
   * RefColPositions and RefColNames come out empty, the three reference names null, and Deferrable
   * and InitiallyDeferred false. Both cascade rules are set to no_action.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    final String ObjectId = _properties.get("ObjectId");
    final String Name = _properties.get("Name");
    final String NameSurrogate = _properties.get("NameSurrogate");
    final String NameScripted = _properties.get("NameScripted");
    final String NameQuoted = _properties.get("NameQuoted");
    final String Comment = _properties.get("Comment");
    final String Deferrable = _properties.get("Deferrable");
    final String InitiallyDeferred = _properties.get("InitiallyDeferred");
    final String StateNumber = _properties.get("StateNumber");
    final String ColNames = _properties.get("ColNames");
    final String RefTableId = _properties.get("RefTableId");
    final String RefColPositions = _properties.get("RefColPositions");
    final String RefSchemaName = _properties.get("RefSchemaName");
    final String RefTableName = _properties.get("RefTableName");
    final String RefKeyName = _properties.get("RefKeyName");
    final String RefColNames = _properties.get("RefColNames");
    final String OnDelete = _properties.get("OnDelete");
    final String OnUpdate = _properties.get("OnUpdate");
    setObjectId((ObjectId != null) ? PropertyConverter.importLong(ObjectId) : Long.MIN_VALUE);
    setName((Name != null) ? PropertyConverter.importString(Name) : ModelConsts.NO_NAME);
    setNameSurrogate((NameSurrogate != null) ? PropertyConverter.importBoolean(NameSurrogate) : false);
    setNameScripted((NameScripted != null) ? PropertyConverter.importBoolean(NameScripted) : false);
    setNameQuoted((NameQuoted != null) ? PropertyConverter.importBoolean(NameQuoted) : false);
    setComment((Comment != null) ? PropertyConverter.importString(Comment) : null);
    setDeferrable((Deferrable != null) ? PropertyConverter.importBoolean(Deferrable) : false);
    setInitiallyDeferred((InitiallyDeferred != null) ? PropertyConverter.importBoolean(InitiallyDeferred) : false);
    setStateNumber((StateNumber != null) ? PropertyConverter.importLong(StateNumber) : 0L);
    setColNames((ColNames != null) ? PropertyConverter.importListOfString(ColNames) : Collections.emptyList());
    // A missing referenced table id falls back to 0, while a missing ObjectId for the key itself
    // falls back to Long.MIN_VALUE above.
    setRefTableId((RefTableId != null) ? PropertyConverter.importLong(RefTableId) : 0L);
    setRefColPositions((RefColPositions != null) ? PropertyConverter.importListOfShort(RefColPositions) : Collections.emptyList());
    setRefSchemaName((RefSchemaName != null) ? PropertyConverter.importString(RefSchemaName) : null);
    setRefTableName((RefTableName != null) ? PropertyConverter.importString(RefTableName) : null);
    setRefKeyName((RefKeyName != null) ? PropertyConverter.importString(RefKeyName) : null);
    setRefColNames((RefColNames != null) ? PropertyConverter.importListOfString(RefColNames) : Collections.emptyList());
    // Each cascade rule defaults on its own, so a map that gives only OnDelete still leaves
    // OnUpdate at CascadeRule.no_action.
    setOnDelete((OnDelete != null) ? PropertyConverter.importCascadeRule(OnDelete) : CascadeRule.no_action);
    setOnUpdate((OnUpdate != null) ? PropertyConverter.importCascadeRule(OnUpdate) : CascadeRule.no_action);
  }
}
