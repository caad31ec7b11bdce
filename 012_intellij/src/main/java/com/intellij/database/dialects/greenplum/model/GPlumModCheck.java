package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModCheck;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Modifiable GPlumCheck.
 */
public interface GPlumModCheck extends GPlumCheck, PgGPlumBaseModCheck {
  @Override
  @NotNull GPlumModLocalTable getParent();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends GPlumModCheck> getParentFamily();

  @Override
  default @NotNull GPlumModSchema getSchema() {
    return getParent().getSchema();
  }

  @Override
  default @NotNull GPlumModDatabase getDatabase() {
    return (GPlumModDatabase)getParent().getDatabase();
  }

  @Override
  default @NotNull GPlumModLocalTable getLocalTable() {
    return getParent();
  }

  @Override
  default @NotNull GPlumModLocalTable getMajorObject() {
    return getLocalTable();
  }

  void setColNames(@NotNull List<String> colNames);

  void setComment(@Nullable String comment);

  void setDeferrable(boolean deferrable);

  void setInitiallyDeferred(boolean initiallyDeferred);

  void setObjectId(long objectId);

  void setPredicate(@Nullable String predicate);

  void setStateNumber(long stateNumber);

  @Override
  default void importProperties(@NotNull Map<String, String> properties) {
    String _colNames = properties.get("ColNames");
    String _comment = properties.get("Comment");
    String _deferrable = properties.get("Deferrable");
    String _initiallyDeferred = properties.get("InitiallyDeferred");
    String _name = properties.get("Name");
    String _nameQuoted = properties.get("NameQuoted");
    String _nameScripted = properties.get("NameScripted");
    String _nameSurrogate = properties.get("NameSurrogate");
    String _objectId = properties.get("ObjectId");
    String _predicate = properties.get("Predicate");
    String _stateNumber = properties.get("StateNumber");
    setColNames(_colNames != null ? PropertyConverter.importListOfString(_colNames) : Collections.emptyList());
    setComment(_comment != null ? PropertyConverter.importString(_comment) : null);
    setDeferrable(_deferrable != null ? PropertyConverter.importBoolean(_deferrable) : false);
    setInitiallyDeferred(_initiallyDeferred != null ? PropertyConverter.importBoolean(_initiallyDeferred) : false);
    setName(_name != null ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
    setNameQuoted(_nameQuoted != null ? PropertyConverter.importBoolean(_nameQuoted) : false);
    setNameScripted(_nameScripted != null ? PropertyConverter.importBoolean(_nameScripted) : false);
    setNameSurrogate(_nameSurrogate != null ? PropertyConverter.importBoolean(_nameSurrogate) : false);
    setObjectId(_objectId != null ? PropertyConverter.importLong(_objectId) : Long.MIN_VALUE);
    setPredicate(_predicate != null ? PropertyConverter.importString(_predicate) : null);
    setStateNumber(_stateNumber != null ? PropertyConverter.importLong(_stateNumber) : 0L);
  }
}
