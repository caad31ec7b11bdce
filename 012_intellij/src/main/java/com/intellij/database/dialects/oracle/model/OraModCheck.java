/*
 * Describes a modifiable check constraint on an Oracle table, reaching its schema through the
 * parent table. It adds setters for column names, the deferral flags and the predicate.
 * importProperties reads each known key from a string map and calls every setter, using a fixed
 * fallback whenever a key is missing.
 */
package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModCheck;
import com.intellij.database.model.basic.BasicModElement;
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

public interface OraModCheck extends OraCheck, OraModConstraint, BasicModCheck {
  @Override
  @NotNull
  default OraModTable getTable() {
    // The table is the parent and is declared non-null, so getSchema can chain through it without
    // a null check.
    return getParent();
  }

  @Override
  @NotNull
  OraModTable getParent();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends OraModCheck> getParentFamily();

  @Override
  @NotNull
  default OraModSchema getSchema() {
    return getTable().getSchema();
  }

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

  @Override
  default void setColNames(String... colNames) {
    // The varargs form wraps the array with Arrays.asList, which gives a fixed-size list backed by
    // that array; later writes to the array show through the list.
    setColNames(Arrays.asList(colNames));
  }

  @Override
  void setDeferrable(boolean deferrable);

  @Override
  void setInitiallyDeferred(boolean initiallyDeferred);

  @Override
  void setPredicate(@Nullable String predicate);

  @Override
  default void importProperties(@NotNull Map<String, String> p) {
    final String objectId = p.get("ObjectId");
    final String name = p.get("Name");
    final String nameSurrogate = p.get("NameSurrogate");
    final String nameScripted = p.get("NameScripted");
    final String nameQuoted = p.get("NameQuoted");
    final String comment = p.get("Comment");
    final String createdTimestamp = p.get("CreatedTimestamp");
    final String modifiedTimestamp = p.get("ModifiedTimestamp");
    final String colNames = p.get("ColNames");
    final String deferrable = p.get("Deferrable");
    final String initiallyDeferred = p.get("InitiallyDeferred");
    final String predicate = p.get("Predicate");
    // A missing "ObjectId" sets Long.MIN_VALUE, the same marker the trigger export above treats as
    // "no id" and leaves out.
    setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    // Missing timestamps become null and missing column names become an empty list. For example,
    // an import without "ColNames" clears any columns already held.
    setCreatedTimestamp(createdTimestamp != null ? PropertyConverter.importDate(createdTimestamp) : null);
    setModifiedTimestamp(modifiedTimestamp != null ? PropertyConverter.importDate(modifiedTimestamp) : null);
    setColNames(colNames != null ? PropertyConverter.importListOfString(colNames) : Collections.emptyList());
    // Both deferral flags default to false when absent, and the predicate defaults to null, so a
    // map with no keys at all leaves a nameless, column-less check with no predicate.
    setDeferrable(deferrable != null ? PropertyConverter.importBoolean(deferrable) : false);
    setInitiallyDeferred(initiallyDeferred != null ? PropertyConverter.importBoolean(initiallyDeferred) : false);
    setPredicate(predicate != null ? PropertyConverter.importString(predicate) : null);
  }
}
