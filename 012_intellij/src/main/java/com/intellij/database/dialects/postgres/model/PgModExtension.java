/*
 * Mutable model interface for an extension that belongs to a database. It has no child collections
 * and reaches its database through getParent. importProperties fills its naming flags, comment,
 * version, schema name and id, and list of available updates from a string map. The same pattern
 * as the sibling model types applies: keys are read first, then each setter is called with either
 * a converted value or a fixed default.
 */
package com.intellij.database.dialects.postgres.model;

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

public interface PgModExtension extends PgExtension, PgGPlumBaseModExtension {

  /**
   * The owning database is simply the parent element.
   */
  @Override
  @NotNull
  default PgModDatabase getDatabase() {
    return getParent();
  }

  @NotNull
  @Override
  PgModDatabase getParent();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends @NotNull PgModExtension> getParentFamily();

  /**
   * Extensions are leaves here, so the family list is always empty.
   */
  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setStateNumber(long stateNumber);

  @Override
  void setVersion(@Nullable String version);

  @Override
  void setSchemaName(@Nullable String schemaName);

  /**
   * The schema id is a nullable Long, so its absence can be stored as null, unlike ObjectId.
   */
  @Override
  void setSchemaId(@Nullable Long schemaId);

  @Override
  void setAvailableUpdates(@NotNull List<String> availableUpdates);

  /**
   * Varargs convenience: setAvailableUpdates("x", "y") forwards a two-element fixed-size list
   * backed by the argument array to the List overload.
   */
  @Override
  default void setAvailableUpdates(String... availableUpdates) {
    setAvailableUpdates(Arrays.asList(availableUpdates));
  }

  /**
   * Absent keys map to Long.MIN_VALUE for ObjectId, NO_NAME for Name, false for the flags, 0 for
   * StateNumber, null for Comment, Version, SchemaName and SchemaId, and an empty list for
   * AvailableUpdates.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String objectId = _properties.get("ObjectId");
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String stateNumber = _properties.get("StateNumber");
    String version = _properties.get("Version");
    String schemaName = _properties.get("SchemaName");
    String schemaId = _properties.get("SchemaId");
    String availableUpdates = _properties.get("AvailableUpdates");
    setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0);
    setVersion(version != null ? PropertyConverter.importString(version) : null);
    setSchemaName(schemaName != null ? PropertyConverter.importString(schemaName) : null);
    // A missing SchemaId yields null, not a number, so callers can tell "no schema id" apart from
    // any real id.
    setSchemaId(schemaId != null ? PropertyConverter.importLong(schemaId) : null);
    // An absent AvailableUpdates key passes an immutable empty list, so setAvailableUpdates always
    // gets a non-null list.
    setAvailableUpdates(availableUpdates != null ? PropertyConverter.importListOfString(availableUpdates) : Collections.emptyList());
  }
}
