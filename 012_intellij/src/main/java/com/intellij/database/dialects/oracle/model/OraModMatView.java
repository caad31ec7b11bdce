/*
 * Declares the editable OraModMatView element, which sits directly under an OraModSchema and owns
 * two child families, columns and triggers. getSchema is simply getParent, while the column and
 * trigger children reach the schema by going through this element. getFamilies exposes the two
 * families in a fixed order, columns first, for code that walks the model tree. importProperties
 * converts a flat string map into typed values through PropertyConverter and calls one setter per
 * property, with a default for each absent key, so a call overwrites all twenty properties; errors
 * are not among them, so importing leaves the error list untouched.
 */
package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.OraMatViewRefreshMethod;
import com.intellij.database.model.properties.OraMatViewRefreshMode;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.model.properties.SourceError;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OraModMatView extends OraMatView, OraModMajorObject, OraModLikeTable, OraModStoredSchemaObject, OraModSourceAware {

  @Override
  default @NotNull OraModSchema getSchema() {
    return getParent();
  }

  @Override
  @NotNull OraModSchema getParent();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends OraModMatView> getParentFamily();

  @Override
  @NotNull ModPositioningNamingFamily<? extends OraModMatViewColumn> getColumns();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends OraModMatViewTrigger> getTriggers();

  /**
   * Builds a new fixed-size list on each call, with columns always before triggers.
   */
  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Arrays.asList(getColumns(), getTriggers());
  }

  @Override
  void setComment(@Nullable String value);

  @Override
  void setRowTypeSchemaName(@Nullable String value);

  @Override
  void setRowTypeObjectName(@Nullable String value);

  @Override
  void setSystem(boolean value);

  @Override
  void setSourceTextLength(int value);

  @Override
  void setErrors(@NotNull List<SourceError> value);

  /**
   * Varargs form that wraps the array with Arrays.asList, a fixed-size view over that array, and
   * hands it to the list-taking setter; a call with no arguments passes an empty list.
   */
  @Override
  default void setErrors(SourceError... value) {
    setErrors(Arrays.asList(value));
  }

  @Override
  void setInvalid(boolean value);

  @Override
  void setObfuscated(boolean value);

  @Override
  void setDependsOnIds(@NotNull Set<Long> value);

  @Override
  void setCreatedTimestamp(@Nullable Date value);

  @Override
  void setModifiedTimestamp(@Nullable Date value);

  @Override
  void setTablespaceName(@Nullable String value);

  /**
   * The four setters from here on are declared on this interface, not inherited, and
   * importProperties gives each of them a value.
   */
  void setPrebuilt(boolean value);

  void setModifiable(boolean value);

  /**
   * Both refresh setters take non-null values, which is why importProperties substitutes a
   * constant rather than null.
   */
  void setRefreshMode(@NotNull OraMatViewRefreshMode value);

  void setRefreshMethod(@NotNull OraMatViewRefreshMethod value);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // Every raw value starts null, and a key mapped to null is treated the same as a missing key.
    String objectId_raw = null;
    String name_raw = null;
    String nameSurrogate_raw = null;
    String nameScripted_raw = null;
    String nameQuoted_raw = null;
    String comment_raw = null;
    String rowTypeSchemaName_raw = null;
    String rowTypeObjectName_raw = null;
    String system_raw = null;
    String sourceTextLength_raw = null;
    String invalid_raw = null;
    String obfuscated_raw = null;
    String dependsOnIds_raw = null;
    String createdTimestamp_raw = null;
    String modifiedTimestamp_raw = null;
    String tablespaceName_raw = null;
    String prebuilt_raw = null;
    String modifiable_raw = null;
    String refreshMode_raw = null;
    String refreshMethod_raw = null;

    objectId_raw = _properties.get("ObjectId");
    name_raw = _properties.get("Name");
    nameSurrogate_raw = _properties.get("NameSurrogate");
    nameScripted_raw = _properties.get("NameScripted");
    nameQuoted_raw = _properties.get("NameQuoted");
    comment_raw = _properties.get("Comment");
    rowTypeSchemaName_raw = _properties.get("RowTypeSchemaName");
    rowTypeObjectName_raw = _properties.get("RowTypeObjectName");
    system_raw = _properties.get("System");
    sourceTextLength_raw = _properties.get("SourceTextLength");
    invalid_raw = _properties.get("Invalid");
    obfuscated_raw = _properties.get("Obfuscated");
    dependsOnIds_raw = _properties.get("DependsOnIds");
    createdTimestamp_raw = _properties.get("CreatedTimestamp");
    modifiedTimestamp_raw = _properties.get("ModifiedTimestamp");
    tablespaceName_raw = _properties.get("TablespaceName");
    prebuilt_raw = _properties.get("Prebuilt");
    modifiable_raw = _properties.get("Modifiable");
    refreshMode_raw = _properties.get("RefreshMode");
    refreshMethod_raw = _properties.get("RefreshMethod");

    // A missing ObjectId becomes Long.MIN_VALUE rather than 0, so an absent id stays distinct from
    // an imported id of 0.
    setObjectId(objectId_raw != null ? PropertyConverter.importLong(objectId_raw) : Long.MIN_VALUE);
    setName(name_raw != null ? PropertyConverter.importString(name_raw) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate_raw != null ? PropertyConverter.importBoolean(nameSurrogate_raw) : false);
    setNameScripted(nameScripted_raw != null ? PropertyConverter.importBoolean(nameScripted_raw) : false);
    setNameQuoted(nameQuoted_raw != null ? PropertyConverter.importBoolean(nameQuoted_raw) : false);
    setComment(comment_raw != null ? PropertyConverter.importString(comment_raw) : null);
    setRowTypeSchemaName(rowTypeSchemaName_raw != null ? PropertyConverter.importString(rowTypeSchemaName_raw) : null);
    setRowTypeObjectName(rowTypeObjectName_raw != null ? PropertyConverter.importString(rowTypeObjectName_raw) : null);
    setSystem(system_raw != null ? PropertyConverter.importBoolean(system_raw) : false);
    // SourceTextLength is parsed as an int and falls back to 0.
    setSourceTextLength(sourceTextLength_raw != null ? PropertyConverter.importInt(sourceTextLength_raw) : 0);
    setInvalid(invalid_raw != null ? PropertyConverter.importBoolean(invalid_raw) : false);
    setObfuscated(obfuscated_raw != null ? PropertyConverter.importBoolean(obfuscated_raw) : false);
    // An absent DependsOnIds yields the immutable Collections.emptySet. For example, a map holding
    // only Name=MV1 gives objectId Long.MIN_VALUE, no dependencies, null timestamps and a null
    // tablespace.
    setDependsOnIds(dependsOnIds_raw != null ? PropertyConverter.importSetOfLong(dependsOnIds_raw) : Collections.emptySet());
    // Both timestamps are nullable and stay null when their keys are missing.
    setCreatedTimestamp(createdTimestamp_raw != null ? PropertyConverter.importDate(createdTimestamp_raw) : null);
    setModifiedTimestamp(modifiedTimestamp_raw != null ? PropertyConverter.importDate(modifiedTimestamp_raw) : null);
    setTablespaceName(tablespaceName_raw != null ? PropertyConverter.importString(tablespaceName_raw) : null);
    setPrebuilt(prebuilt_raw != null ? PropertyConverter.importBoolean(prebuilt_raw) : false);
    setModifiable(modifiable_raw != null ? PropertyConverter.importBoolean(modifiable_raw) : false);
    // Absent refresh keys map to the REFRESH_NEVER constant of their own enum;
    // OraMatViewRefreshMode and OraMatViewRefreshMethod are separate types despite sharing that
    // constant name.
    setRefreshMode(refreshMode_raw != null ? PropertyConverter.importOraMatViewRefreshMode(refreshMode_raw) : OraMatViewRefreshMode.REFRESH_NEVER);
    setRefreshMethod(refreshMethod_raw != null ? PropertyConverter.importOraMatViewRefreshMethod(refreshMethod_raw) : OraMatViewRefreshMethod.REFRESH_NEVER);
  }
}
