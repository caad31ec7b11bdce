/*
 * Describes a mutable key-constraint model element owned by an OraModTable, with its schema
 * resolved through getTable. It holds the key's columns, the deferrability flags, the name of an
 * underlying index and a primary flag, along with name, comment and timestamps. importProperties
 * fills every one of these from a string map in one pass, converting present values with
 * PropertyConverter and using fixed defaults otherwise.
 */
package com.intellij.database.dialects.oracle.model;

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

public interface OraModKey extends OraKey, OraModConstraint, BasicModKey {

  @Override
  @NotNull
  OraModTable getParent();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends OraModKey> getParentFamily();

  @Override
  @NotNull
  default OraModTable getTable() {return getParent(); }

  /**
   * The schema comes from the owning table on each call, so the key never holds its own copy.
   */
  @Override
  @NotNull
  default OraModSchema getSchema() {return getTable().getSchema(); }

  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {return Collections.emptyList(); }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setCreatedTimestamp(@Nullable Date createdTimestamp);

  @Override
  void setModifiedTimestamp(@Nullable Date modifiedTimestamp);

  @Override
  void setColNames(@NotNull List<String> colNames);

  /**
   * Arrays.asList gives a fixed-size view backed by the argument array, not a copy, and forwards
   * it to the List overload.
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
   * The underlying index is recorded only by name, as a nullable string, not as a reference to an
   * index element.
   */
  void setUnderlyingIndexName(@Nullable String underlyingIndexName);

  @Override
  void setPrimary(boolean primary);

  /**
   * All keys are read first and then each setter is called exactly once, so the import overwrites
   * the whole state. Any key outside these thirteen is ignored, and a misspelled key is treated as
   * absent.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    @Nullable String objectId = _properties.get("ObjectId");
    @Nullable String name = _properties.get("Name");
    @Nullable String nameSurrogate = _properties.get("NameSurrogate");
    @Nullable String nameScripted = _properties.get("NameScripted");
    @Nullable String nameQuoted = _properties.get("NameQuoted");
    @Nullable String comment = _properties.get("Comment");
    @Nullable String createdTimestamp = _properties.get("CreatedTimestamp");
    @Nullable String modifiedTimestamp = _properties.get("ModifiedTimestamp");
    @Nullable String colNames = _properties.get("ColNames");
    @Nullable String deferrable = _properties.get("Deferrable");
    @Nullable String initiallyDeferred = _properties.get("InitiallyDeferred");
    @Nullable String underlyingIndexName = _properties.get("UnderlyingIndexName");
    @Nullable String primary = _properties.get("Primary");
    // A missing ObjectId is stored as Long.MIN_VALUE, not 0.
    setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setCreatedTimestamp(createdTimestamp != null ? PropertyConverter.importDate(createdTimestamp) : null);
    setModifiedTimestamp(modifiedTimestamp != null ? PropertyConverter.importDate(modifiedTimestamp) : null);
    // An absent ColNames gives an immutable empty list, so setColNames never receives null.
    setColNames(colNames != null ? PropertyConverter.importListOfString(colNames) : Collections.emptyList());
    setDeferrable(deferrable != null ? PropertyConverter.importBoolean(deferrable) : false);
    setInitiallyDeferred(initiallyDeferred != null ? PropertyConverter.importBoolean(initiallyDeferred) : false);
    // A missing UnderlyingIndexName becomes null and a missing Primary becomes false. Importing a
    // map without Primary therefore marks the key as non-primary even if it was primary before the
    // call.
    setUnderlyingIndexName(underlyingIndexName != null ? PropertyConverter.importString(underlyingIndexName) : null);
    setPrimary(primary != null ? PropertyConverter.importBoolean(primary) : false);
  }

}
