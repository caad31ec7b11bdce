/*
 * Describes a Greenplum key constraint as a model element whose properties can be set; its parent
 * is a local table, and its schema is taken from that table. Setters cover the name flags,
 * comment, deferral flags, state number, column names, underlying index name and primary flag. The
 * default importProperties fills all of them from a map of property names to strings through
 * PropertyConverter. A key owns no child families.
 */
package com.intellij.database.dialects.greenplum.model;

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

public interface GPlumModKey extends GPlumKey, PgGPlumBaseModKey {

  /**
   * Returns the same object as getParent, so a key here is always parented by a local table rather
   * than by any stored table.
   */
  @Override
  @NotNull
  default GPlumModLocalTable getLocalTable() {
    return getParent();
  }

  @Override
  @NotNull
  GPlumModLocalTable getParent();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends GPlumModKey> getParentFamily();

  /**
   * Resolved through the owning local table, so a key and its table always share a schema.
   */
  @Override
  @NotNull
  default GPlumModSchema getSchema() {
    return getLocalTable().getSchema();
  }

  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setDeferrable(boolean deferrable);

  @Override
  void setInitiallyDeferred(boolean initiallyDeferred);

  @Override
  void setStateNumber(long stateNumber);

  @Override
  void setColNames(@NotNull List<String> colNames);

  /**
   * The array is wrapped with Arrays.asList and forwarded to the list setter.
   */
  @Override
  default void setColNames(String... colNames) {
    setColNames(Arrays.asList(colNames));
  }

  @Override
  void setUnderlyingIndexName(@Nullable String underlyingIndexName);

  @Override
  void setPrimary(boolean primary);

  /**
   * Reads all twelve keys up front, then calls each setter once. An absent key yields a default:
   * Long.MIN_VALUE for the id, NO_NAME, false flags, a null comment and index name, state 0 and an
   * empty column list. A second import with fewer keys therefore overwrites earlier values.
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
    String underlyingIndexName = _properties.get("UnderlyingIndexName");
    String primary = _properties.get("Primary");

    setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    // Deferrable and InitiallyDeferred are read separately and nothing here ties them together, so
    // a map may set InitiallyDeferred true while Deferrable is absent and becomes false.
    setDeferrable(deferrable != null ? PropertyConverter.importBoolean(deferrable) : false);
    setInitiallyDeferred(initiallyDeferred != null ? PropertyConverter.importBoolean(initiallyDeferred) : false);
    setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0L);
    setColNames(colNames != null ? PropertyConverter.importListOfString(colNames) : Collections.emptyList());
    setUnderlyingIndexName(underlyingIndexName != null ? PropertyConverter.importString(underlyingIndexName) : null);
    setPrimary(primary != null ? PropertyConverter.importBoolean(primary) : false);
  }
}
