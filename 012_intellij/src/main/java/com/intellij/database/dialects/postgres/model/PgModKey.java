/*
 * Defines the editable model of a key constraint owned by a PostgreSQL local table. The key
 * reaches its schema through that table and has no child families. importProperties sets the
 * naming flags, comment, deferral flags, column names, primary flag and underlying index name from
 * a string map. Each missing key falls back to a default.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModKey;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PgModKey extends PgKey, PgGPlumBaseModKey {

  /**
   * This is an alias for getParent. Unlike an index, whose owner is any like-stored table, a key's
   * parent is narrowed to PgModLocalTable.
   */
  @Override
  default @NotNull PgModLocalTable getLocalTable() {
    return getParent();
  }

  @Override
  @NotNull PgModLocalTable getParent();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends PgModKey> getParentFamily();


  /**
   * The schema is reached through the local table that owns the key.
   */
  @Override
  default @NotNull PgModSchema getSchema() {
    return getLocalTable().getSchema();
  }

  /**
   * A key owns no child elements, so it adds no families to a tree walk.
   */
  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }


  @Override void setComment(@Nullable String value);
  @Override void setDeferrable(boolean value);
  @Override void setInitiallyDeferred(boolean value);
  @Override void setStateNumber(long value);
  @Override void setColNames(@NotNull List<String> value);
  /**
   * Arrays.asList wraps the varargs array as a view and does not copy it.
   */
  default @Override void setColNames(String...values) {
    setColNames(Arrays.asList(values));
  }
  @Override void setPrimary(boolean value);
  /**
   * The backing index is recorded by name as text, not as a reference to a PgModIndex. It becomes
   * null when the key is absent on import.
   */
  @Override void setUnderlyingIndexName(@Nullable String value);

  /**
   * All reads happen before all setter calls, so absent keys reset their properties. The defaults
   * are Long.MIN_VALUE for ObjectId, NO_NAME, false for both deferral flags and Primary, 0 for
   * StateNumber, no columns, and null for the comment and index name. For example, {Name=pk,
   * Primary=...} with no ColNames gives a key with an empty column list.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String objectId = _properties.get("ObjectId");
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String deferrable = _properties.get("Deferrable");
    String initiallyDeferred = _properties.get("InitiallyDeferred");
    String stateNumber = _properties.get("StateNumber");
    String colNames = _properties.get("ColNames");
    String primary = _properties.get("Primary");
    String underlyingIndexName = _properties.get("UnderlyingIndexName");
    setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setDeferrable(deferrable != null ? PropertyConverter.importBoolean(deferrable) : false);
    setInitiallyDeferred(initiallyDeferred != null ? PropertyConverter.importBoolean(initiallyDeferred) : false);
    setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0);
    setColNames(colNames != null ? PropertyConverter.importListOfString(colNames) : Collections.emptyList());
    setPrimary(primary != null ? PropertyConverter.importBoolean(primary) : false);
    setUnderlyingIndexName(underlyingIndexName != null ? PropertyConverter.importString(underlyingIndexName) : null);
  }
}
