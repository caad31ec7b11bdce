/*
 * Editable model of a SQL Server key on a stored table, which adds setters and a bulk import to
 * the read-only key view. importProperties reads named string entries from a map, converts each
 * one with PropertyConverter and passes it to the matching setter, using a default when an entry
 * is absent.
 */
package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModKey;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MsModKey extends MsKey, MsModConstraint, BasicModKey {

  /**
   * Delegates to getParent, so the key's table is its parent in the model tree unless an
   * implementation overrides this default.
   */
  @Override
  default @NotNull MsModStoredTable getStoredTable() {
    return getParent();
  }

  @Override
  @NotNull MsModStoredTable getParent();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends MsModKey> getParentFamily();

  /**
   * Returns an immutable empty list because a key has no child element families.
   */
  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setCreatedTimestamp(@Nullable Date createdTimestamp);

  @Override
  void setModifiedTimestamp(@Nullable Date modifiedTimestamp);

  @Override
  void setColNames(@NotNull List<String> colNames);

  /**
   * The varargs form wraps the array with Arrays.asList into a fixed-size list view, so
   * setColNames("a", "b") reaches the list setter as [a, b], and a call with no arguments passes
   * an empty list.
   */
  @Override
  default void setColNames(String... colNames) {
    setColNames(Arrays.asList(colNames));
  }

  @Override
  void setDeferrable(boolean deferrable);

  @Override
  void setInitiallyDeferred(boolean initiallyDeferred);

  /**
   * Declared here instead of being inherited, so only the editable key exposes it;
   * importProperties passes null when UnderlyingIndexName is absent.
   */
  void setUnderlyingIndexName(@Nullable String underlyingIndexName);

  @Override
  void setPrimary(boolean primary);

  /**
   * Every setter runs on each call, so a property missing from the map resets its field to the
   * default instead of keeping the current value; keys other than the thirteen read here are
   * ignored.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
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
    String underlyingIndexName = _properties.get("UnderlyingIndexName");
    String primary = _properties.get("Primary");

    // An absent ObjectId becomes Long.MIN_VALUE, and an absent Name becomes ModelConsts.NO_NAME
    // rather than null.
    setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setCreatedTimestamp(createdTimestamp != null ? PropertyConverter.importDate(createdTimestamp) : null);
    setModifiedTimestamp(modifiedTimestamp != null ? PropertyConverter.importDate(modifiedTimestamp) : null);
    // ColNames arrives as a single string that importListOfString turns into a list; when it is
    // absent the setter gets an immutable empty list, never null.
    setColNames(colNames != null ? PropertyConverter.importListOfString(colNames) : Collections.emptyList());
    setDeferrable(deferrable != null ? PropertyConverter.importBoolean(deferrable) : false);
    setInitiallyDeferred(initiallyDeferred != null ? PropertyConverter.importBoolean(initiallyDeferred) : false);
    setUnderlyingIndexName(underlyingIndexName != null ? PropertyConverter.importString(underlyingIndexName) : null);
    setPrimary(primary != null ? PropertyConverter.importBoolean(primary) : false);
  }
}
