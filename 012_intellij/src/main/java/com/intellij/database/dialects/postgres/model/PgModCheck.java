/*
 * Describes the mutable model of a PostgreSQL check constraint on a table. The table and schema
 * lookups go through the parent, and the check has no child families. Column names can be set from
 * a list or from varargs, and the varargs overload forwards to the list setter. importProperties
 * reads all eleven keys, converts each present value through PropertyConverter and calls every
 * setter. A missing key falls back to a default, so a partial map still overwrites every field.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModCheck;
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

public interface PgModCheck extends PgCheck, PgGPlumBaseModCheck {
  @Override
  default @NotNull PgModTable getTable() {
    return getParent();
  }

  @Override
  @NotNull PgModTable getParent();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends PgModCheck> getParentFamily();

  @Override
  default @NotNull PgModSchema getSchema() {
    // The schema comes from the table rather than directly from the parent chain of the check.
    return getTable().getSchema();
  }

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setStateNumber(long stateNumber);

  @Override
  void setColNames(@NotNull List<String> colNames);

  @Override
  default void setColNames(String... colNames) {
    setColNames(Arrays.asList(colNames));
  }

  @Override
  void setDeferrable(boolean deferrable);

  @Override
  void setInitiallyDeferred(boolean initiallyDeferred);

  @Override
  void setPredicate(@Nullable String predicate);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String objectId = _properties.get("ObjectId");
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String stateNumber = _properties.get("StateNumber");
    String colNames = _properties.get("ColNames");
    String deferrable = _properties.get("Deferrable");
    String initiallyDeferred = _properties.get("InitiallyDeferred");
    String predicate = _properties.get("Predicate");
    setObjectId((objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE));
    setName((name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME));
    setNameSurrogate((nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false));
    setNameScripted((nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false));
    setNameQuoted((nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false));
    setComment((comment != null ? PropertyConverter.importString(comment) : null));
    setStateNumber((stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0));
    // A missing ColNames key gives an immutable empty list, not null, matching the @NotNull
    // parameter of setColNames.
    setColNames((colNames != null ? PropertyConverter.importListOfString(colNames) : Collections.emptyList()));
    setDeferrable((deferrable != null ? PropertyConverter.importBoolean(deferrable) : false));
    setInitiallyDeferred((initiallyDeferred != null ? PropertyConverter.importBoolean(initiallyDeferred) : false));
    setPredicate((predicate != null ? PropertyConverter.importString(predicate) : null));
  }
}
