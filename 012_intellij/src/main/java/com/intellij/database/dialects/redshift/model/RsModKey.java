package com.intellij.database.dialects.redshift.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseModKey;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModKey;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Modifiable RsKey.
 */
public interface RsModKey extends RsKey, PgBaseModKey, BasicModKey {
  @Override
  @NotNull RsModTable getParent();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends RsModKey> getParentFamily();

  @Override
  default @NotNull RsModSchema getSchema() {
    return getParent().getSchema();
  }

  @Override
  default @NotNull RsModDatabase getDatabase() {
    return (RsModDatabase)getParent().getDatabase();
  }

  void setColNames(@NotNull List<String> colNames);

  void setComment(@Nullable String comment);

  void setObjectId(long objectId);

  void setPrimary(boolean primary);

  void setStateNumber(long stateNumber);

  void setUnderlyingIndexName(@Nullable String underlyingIndexName);

  @Override
  default void importProperties(@NotNull Map<String, String> properties) {
    String _colNames = properties.get("ColNames");
    String _comment = properties.get("Comment");
    String _name = properties.get("Name");
    String _nameQuoted = properties.get("NameQuoted");
    String _nameScripted = properties.get("NameScripted");
    String _nameSurrogate = properties.get("NameSurrogate");
    String _objectId = properties.get("ObjectId");
    String _primary = properties.get("Primary");
    String _stateNumber = properties.get("StateNumber");
    String _underlyingIndexName = properties.get("UnderlyingIndexName");
    setColNames(_colNames != null ? PropertyConverter.importListOfString(_colNames) : Collections.emptyList());
    setComment(_comment != null ? PropertyConverter.importString(_comment) : null);
    setName(_name != null ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
    setNameQuoted(_nameQuoted != null ? PropertyConverter.importBoolean(_nameQuoted) : false);
    setNameScripted(_nameScripted != null ? PropertyConverter.importBoolean(_nameScripted) : false);
    setNameSurrogate(_nameSurrogate != null ? PropertyConverter.importBoolean(_nameSurrogate) : false);
    setObjectId(_objectId != null ? PropertyConverter.importLong(_objectId) : Long.MIN_VALUE);
    setPrimary(_primary != null ? PropertyConverter.importBoolean(_primary) : false);
    setStateNumber(_stateNumber != null ? PropertyConverter.importLong(_stateNumber) : 0L);
    setUnderlyingIndexName(_underlyingIndexName != null ? PropertyConverter.importString(_underlyingIndexName) : null);
  }
}
