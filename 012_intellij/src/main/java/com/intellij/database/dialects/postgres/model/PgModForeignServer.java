package com.intellij.database.dialects.postgres.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModMinorObject;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Modifiable PgForeignServer.
 */
public interface PgModForeignServer extends PgForeignServer, BasicModNamedElement, BasicModIdentifiedElement, BasicModMinorObject {
  @Override
  @NotNull PgModForeignDataWrapper getParent();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends PgModForeignServer> getParentFamily();

  @Override
  default @NotNull PgModDatabase getDatabase() {
    return getParent().getDatabase();
  }

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends PgModUserMapping> getUserMappings();

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Arrays.asList(getUserMappings());
  }

  void setComment(@Nullable String comment);

  void setFaceless(boolean faceless);

  void setObjectId(long objectId);

  void setOptions(@NotNull List<String> options);

  void setOwner(@Nullable String owner);

  void setStateNumber(long stateNumber);

  void setType(@Nullable String type);

  void setVersion(@Nullable String version);

  @Override
  default void importProperties(@NotNull Map<String, String> properties) {
    String _comment = properties.get("Comment");
    String _faceless = properties.get("Faceless");
    String _name = properties.get("Name");
    String _nameQuoted = properties.get("NameQuoted");
    String _nameScripted = properties.get("NameScripted");
    String _nameSurrogate = properties.get("NameSurrogate");
    String _objectId = properties.get("ObjectId");
    String _options = properties.get("Options");
    String _owner = properties.get("Owner");
    String _stateNumber = properties.get("StateNumber");
    String _type = properties.get("Type");
    String _version = properties.get("Version");
    setComment(_comment != null ? PropertyConverter.importString(_comment) : null);
    setFaceless(_faceless != null ? PropertyConverter.importBoolean(_faceless) : false);
    setName(_name != null ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
    setNameQuoted(_nameQuoted != null ? PropertyConverter.importBoolean(_nameQuoted) : false);
    setNameScripted(_nameScripted != null ? PropertyConverter.importBoolean(_nameScripted) : false);
    setNameSurrogate(_nameSurrogate != null ? PropertyConverter.importBoolean(_nameSurrogate) : false);
    setObjectId(_objectId != null ? PropertyConverter.importLong(_objectId) : -9223372036854775808L);
    setOptions(_options != null ? PropertyConverter.importListOfString(_options) : Collections.emptyList());
    setOwner(_owner != null ? PropertyConverter.importString(_owner) : null);
    setStateNumber(_stateNumber != null ? PropertyConverter.importLong(_stateNumber) : 0L);
    setType(_type != null ? PropertyConverter.importString(_type) : null);
    setVersion(_version != null ? PropertyConverter.importString(_version) : null);
  }
}
