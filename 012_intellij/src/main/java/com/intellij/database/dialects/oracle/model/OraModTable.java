/*
 * Models an editable Oracle table whose parent is a schema. It exposes the table's child
 * collections (columns, indices, keys, foreign keys, checks, triggers and the single `MatLog`
 * family) through typed getters, which `getFamilies` gathers into one list. The setters write the
 * table's scalar properties. `importProperties` fills the whole table from a string map: each
 * value that is present is parsed by `PropertyConverter`, and each absent key is replaced by a
 * fixed default, so every setter runs once per import.
 */
package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.families.ModSingletonFamily;
import com.intellij.database.model.properties.OraTableType;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.model.properties.TableOrganization;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OraModTable extends OraTable, OraModMajorObject, OraModLikeTable, OraModStoredSchemaObject {
  @Override
  @NotNull
  default OraModSchema getSchema() {
    // A table's schema is its parent; the annotated local only restates the non-null contract of
    // `getParent`.
    @NotNull OraModSchema parent = getParent();
    return parent;
  }

  @Override
  @NotNull
  OraModSchema getParent();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends OraModTable> getParentFamily();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends OraModTableColumn> getColumns();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends OraModIndex> getIndices();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends OraModKey> getKeys();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends OraModForeignKey> getForeignKeys();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends OraModCheck> getChecks();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends OraModTableTrigger> getTriggers();

  @Override
  @NotNull
  ModSingletonFamily<? extends OraModMatLog> getMatLogs();

  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // The list is rebuilt on each call, in a fixed order with columns first and the `MatLog`
    // singleton last. `Arrays.asList` gives a fixed-size list, so callers cannot add or remove
    // families through it.
    @NotNull List<? extends ModFamily<? extends BasicModElement>> result = Arrays.asList(getColumns(), getIndices(), getKeys(), getForeignKeys(), getChecks(), getTriggers(), getMatLogs());
    return result;
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setRowTypeSchemaName(@Nullable String rowTypeSchemaName);

  @Override
  void setRowTypeObjectName(@Nullable String rowTypeObjectName);

  @Override
  void setSystem(boolean system);

  @Override
  void setCreatedTimestamp(@Nullable Date createdTimestamp);

  @Override
  void setModifiedTimestamp(@Nullable Date modifiedTimestamp);

  @Override
  void setTablespaceName(@Nullable String tablespaceName);

  void setTableType(@NotNull OraTableType tableType);

  void setMasterTableName(@Nullable String masterTableName);

  void setTemporary(boolean temporary);

  void setTemporaryPreserve(boolean temporaryPreserve);

  void setOrganization(@NotNull TableOrganization organization);

  void setClusterName(@Nullable String clusterName);

  void setClusterColNames(@NotNull List<String> clusterColNames);

  /**
   * Varargs convenience that wraps the array in a list view and delegates to the list setter. For
   * example, `setClusterColNames("A", "B")` passes `["A", "B"]`, and a call with no arguments
   * passes an empty list.
   */
  default void setClusterColNames(String... clusterColNames) {
    setClusterColNames(Arrays.asList(clusterColNames));
  }

  @Override
  default void importProperties(@NotNull Map<String,String> _properties) {
    // Every known key is read up front, and a missing key yields null. Because each setter below
    // is then called with either the parsed value or a default, an import resets any property
    // absent from the map instead of keeping its earlier value.
    String ObjectId = _properties.get("ObjectId");
    String Name = _properties.get("Name");
    String NameSurrogate = _properties.get("NameSurrogate");
    String NameScripted = _properties.get("NameScripted");
    String NameQuoted = _properties.get("NameQuoted");
    String Comment = _properties.get("Comment");
    String RowTypeSchemaName = _properties.get("RowTypeSchemaName");
    String RowTypeObjectName = _properties.get("RowTypeObjectName");
    String System = _properties.get("System");
    String CreatedTimestamp = _properties.get("CreatedTimestamp");
    String ModifiedTimestamp = _properties.get("ModifiedTimestamp");
    String TablespaceName = _properties.get("TablespaceName");
    String TableType = _properties.get("TableType");
    String MasterTableName = _properties.get("MasterTableName");
    String Temporary = _properties.get("Temporary");
    String TemporaryPreserve = _properties.get("TemporaryPreserve");
    String Organization = _properties.get("Organization");
    String ClusterName = _properties.get("ClusterName");
    String ClusterColNames = _properties.get("ClusterColNames");
    // An absent `ObjectId` becomes `Long.MIN_VALUE`, not 0, so a map that really carries 0 still
    // differs from one without the key.
    setObjectId(ObjectId != null ? PropertyConverter.importLong(ObjectId) : Long.MIN_VALUE);
    // An absent name becomes `ModelConsts.NO_NAME` rather than null, while the optional text
    // properties below fall back to null.
    setName(Name != null ? PropertyConverter.importString(Name) : ModelConsts.NO_NAME);
    setNameSurrogate(NameSurrogate != null ? PropertyConverter.importBoolean(NameSurrogate) : false);
    setNameScripted(NameScripted != null ? PropertyConverter.importBoolean(NameScripted) : false);
    setNameQuoted(NameQuoted != null ? PropertyConverter.importBoolean(NameQuoted) : false);
    setComment(Comment != null ? PropertyConverter.importString(Comment) : null);
    setRowTypeSchemaName(RowTypeSchemaName != null ? PropertyConverter.importString(RowTypeSchemaName) : null);
    setRowTypeObjectName(RowTypeObjectName != null ? PropertyConverter.importString(RowTypeObjectName) : null);
    setSystem(System != null ? PropertyConverter.importBoolean(System) : false);
    setCreatedTimestamp(CreatedTimestamp != null ? PropertyConverter.importDate(CreatedTimestamp) : null);
    setModifiedTimestamp(ModifiedTimestamp != null ? PropertyConverter.importDate(ModifiedTimestamp) : null);
    setTablespaceName(TablespaceName != null ? PropertyConverter.importString(TablespaceName) : null);
    // `setTableType` and `setOrganization` take non-null values, so their absent keys map to the
    // enum constants `BASIC` and `DEFAULT` instead of null.
    setTableType(TableType != null ? PropertyConverter.importOraTableType(TableType) : OraTableType.BASIC);
    setMasterTableName(MasterTableName != null ? PropertyConverter.importString(MasterTableName) : null);
    setTemporary(Temporary != null ? PropertyConverter.importBoolean(Temporary) : false);
    setTemporaryPreserve(TemporaryPreserve != null ? PropertyConverter.importBoolean(TemporaryPreserve) : false);
    setOrganization(Organization != null ? PropertyConverter.importTableOrganization(Organization) : TableOrganization.DEFAULT);
    setClusterName(ClusterName != null ? PropertyConverter.importString(ClusterName) : null);
    // The cluster column list is non-null, so an absent key yields an immutable empty list; the
    // converter output is used as returned.
    setClusterColNames(ClusterColNames != null ? PropertyConverter.importListOfString(ClusterColNames) : Collections.<String>emptyList());
  }

}
