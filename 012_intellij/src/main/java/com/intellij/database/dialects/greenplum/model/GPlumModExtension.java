/*
 * The modifiable form of an extension that sits under a GPlumModDatabase. It narrows the parent
 * accessors and declares setters for the version, the schema it lives in and the list of available
 * updates. Extensions have no child families. importProperties fills every property from a string
 * map keyed by property name and uses a default for each missing key, so importing an empty map
 * clears the version, schema name and schema id and empties the update list.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModExtension;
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

public interface GPlumModExtension extends GPlumExtension, PgGPlumBaseModExtension {
  @Override
  @NotNull
  default GPlumModDatabase getDatabase() {
    // The database is simply the parent, so getDatabase and getParent always return the same
    // object.
    return getParent();
  }

  @Override
  @NotNull
  GPlumModDatabase getParent();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends GPlumModExtension> getParentFamily();

  /**
   * Extensions hold no children, so this family list is always empty.
   */
  @NotNull
  @Override
  default List<? extends @NotNull ModFamily<? extends BasicModElement>> getFamilies() {
    //noinspection unchecked
    return Collections.<ModFamily<BasicModElement>>emptyList();
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setStateNumber(long stateNumber);

  @Override
  void setVersion(@Nullable String version);

  @Override
  void setSchemaName(@Nullable String schemaName);

  @Override
  void setSchemaId(@Nullable Long schemaId);

  @Override
  void setAvailableUpdates(@NotNull List<String> availableUpdates);

  @Override
  default void setAvailableUpdates(String... availableUpdates) {
    // The varargs form wraps the caller's array with Arrays.asList, so the list passed on has a
    // fixed size and is backed by that array.
    setAvailableUpdates(Arrays.asList(availableUpdates));
  }

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // Every key is read once here, and an absent key yields null for the defaulting step below.
    String _objectId_raw = _properties.get("ObjectId");
    String _name_raw = _properties.get("Name");
    String _nameSurrogate_raw = _properties.get("NameSurrogate");
    String _nameScripted_raw = _properties.get("NameScripted");
    String _nameQuoted_raw = _properties.get("NameQuoted");
    String _comment_raw = _properties.get("Comment");
    String _stateNumber_raw = _properties.get("StateNumber");
    String _version_raw = _properties.get("Version");
    String _schemaName_raw = _properties.get("SchemaName");
    String _schemaId_raw = _properties.get("SchemaId");
    String _availableUpdates_raw = _properties.get("AvailableUpdates");

    // A missing ObjectId becomes Long.MIN_VALUE and a missing StateNumber becomes 0, so neither
    // property is ever left unset.
    setObjectId(_objectId_raw != null ? PropertyConverter.importLong(_objectId_raw) : Long.MIN_VALUE);
    setName(_name_raw != null ? PropertyConverter.importString(_name_raw) : ModelConsts.NO_NAME);
    setNameSurrogate(_nameSurrogate_raw != null ? PropertyConverter.importBoolean(_nameSurrogate_raw) : false);
    setNameScripted(_nameScripted_raw != null ? PropertyConverter.importBoolean(_nameScripted_raw) : false);
    setNameQuoted(_nameQuoted_raw != null ? PropertyConverter.importBoolean(_nameQuoted_raw) : false);
    setComment(_comment_raw != null ? PropertyConverter.importString(_comment_raw) : null);
    setStateNumber(_stateNumber_raw != null ? PropertyConverter.importLong(_stateNumber_raw) : 0);
    setVersion(_version_raw != null ? PropertyConverter.importString(_version_raw) : null);
    setSchemaName(_schemaName_raw != null ? PropertyConverter.importString(_schemaName_raw) : null);
    // SchemaId is nullable, so an absent key gives null rather than the Long.MIN_VALUE used for
    // ObjectId. Boxing with Long.valueOf keeps the conditional typed as Long. For example,
    // "SchemaId" set to "2200" stores 2200, while an absent key stores null.
    setSchemaId(_schemaId_raw != null ? Long.valueOf(PropertyConverter.importLong(_schemaId_raw)) : null);
    // A missing AvailableUpdates key gives an empty list rather than null, because
    // setAvailableUpdates is declared @NotNull.
    setAvailableUpdates(_availableUpdates_raw != null ? PropertyConverter.importListOfString(_availableUpdates_raw) : Collections.emptyList());
  }
}
