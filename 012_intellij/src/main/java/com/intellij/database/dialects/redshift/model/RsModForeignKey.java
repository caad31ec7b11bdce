package com.intellij.database.dialects.redshift.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseModForeignKey;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModForeignKey;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Modifiable RsForeignKey.
 */
public interface RsModForeignKey extends RsForeignKey, PgBaseModForeignKey, BasicModForeignKey {
  @Override
  @NotNull RsModTable getParent();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends RsModForeignKey> getParentFamily();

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

  void setRefColNames(@NotNull List<String> refColNames);

  void setRefColPositions(@NotNull List<Short> refColPositions);

  void setRefKeyName(@Nullable String refKeyName);

  void setRefSchemaName(@Nullable String refSchemaName);

  void setRefTableId(long refTableId);

  void setRefTableName(@Nullable String refTableName);

  void setStateNumber(long stateNumber);

  @Override
  default void importProperties(@NotNull Map<String, String> properties) {
    String _colNames = properties.get("ColNames");
    String _comment = properties.get("Comment");
    String _name = properties.get("Name");
    String _nameQuoted = properties.get("NameQuoted");
    String _nameScripted = properties.get("NameScripted");
    String _nameSurrogate = properties.get("NameSurrogate");
    String _objectId = properties.get("ObjectId");
    String _refColNames = properties.get("RefColNames");
    String _refColPositions = properties.get("RefColPositions");
    String _refKeyName = properties.get("RefKeyName");
    String _refSchemaName = properties.get("RefSchemaName");
    String _refTableId = properties.get("RefTableId");
    String _refTableName = properties.get("RefTableName");
    String _stateNumber = properties.get("StateNumber");
    setColNames(_colNames != null ? PropertyConverter.importListOfString(_colNames) : Collections.emptyList());
    setComment(_comment != null ? PropertyConverter.importString(_comment) : null);
    setName(_name != null ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
    setNameQuoted(_nameQuoted != null ? PropertyConverter.importBoolean(_nameQuoted) : false);
    setNameScripted(_nameScripted != null ? PropertyConverter.importBoolean(_nameScripted) : false);
    setNameSurrogate(_nameSurrogate != null ? PropertyConverter.importBoolean(_nameSurrogate) : false);
    setObjectId(_objectId != null ? PropertyConverter.importLong(_objectId) : Long.MIN_VALUE);
    setRefColNames(_refColNames != null ? PropertyConverter.importListOfString(_refColNames) : Collections.emptyList());
    setRefColPositions(_refColPositions != null ? PropertyConverter.importListOfShort(_refColPositions) : Collections.emptyList());
    setRefKeyName(_refKeyName != null ? PropertyConverter.importString(_refKeyName) : null);
    setRefSchemaName(_refSchemaName != null ? PropertyConverter.importString(_refSchemaName) : null);
    setRefTableId(_refTableId != null ? PropertyConverter.importLong(_refTableId) : 0L);
    setRefTableName(_refTableName != null ? PropertyConverter.importString(_refTableName) : null);
    setStateNumber(_stateNumber != null ? PropertyConverter.importLong(_stateNumber) : 0L);
  }
}
