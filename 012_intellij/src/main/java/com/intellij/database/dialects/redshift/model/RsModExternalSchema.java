/*
 * Describes an editable external schema under a database that combines schema-like and
 * owner-holding behaviour and holds external tables as its only child family. Beyond the inherited
 * schema properties, it carries the DatabaseName, IamRole, Uri, Port and Region strings and an
 * integer schema kind. importProperties reads all of these from a string map and calls each setter
 * once, so one import replaces the node's whole scalar state.
 */
package com.intellij.database.dialects.redshift.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseModLikeSchema;
import com.intellij.database.dialects.postgresbase.model.PgBaseModObjectWithOwner;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RsModExternalSchema extends RsExternalSchema, PgBaseModLikeSchema, PgBaseModObjectWithOwner {
  @Override
  @NotNull
  RsModDatabase getParent();

  /**
   * The owning database is the direct parent, so this narrows getParent.
   */
  @Override
  @NotNull
  default RsModDatabase getDatabase() {
    return getParent();
  }

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends RsModExternalSchema> getParentFamily();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends RsModExternalTable> getExternalTables();

  /**
   * External tables are the only child family, returned as an immutable single-element list.
   */
  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.singletonList(
      getExternalTables()
    );
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setStateNumber(long stateNumber);

  @Override
  void setOwner(@Nullable String owner);

  @Override
  void setFaceless(boolean faceless);

  @Override
  void setIntrospectionTimestamp(@Nullable Date introspectionTimestamp);

  @Override
  void setIntrospectionStateNumber(long introspectionStateNumber);

  @Override
  void setCurrent(boolean current);

  @Override
  void setVisible(boolean visible);

  void setDatabaseName(@Nullable String databaseName);

  void setIamRole(@Nullable String iamRole);

  void setUri(@Nullable String uri);

  /**
   * Port is held as a nullable String rather than a number, so the import passes it through
   * importString and does not parse it numerically.
   */
  void setPort(@Nullable String port);

  void setRegion(@Nullable String region);

  /**
   * The schema kind is a plain int, and the import uses 0 when the SchemaKind key is absent.
   */
  void setSchemaKind(int schemaKind);

  /**
   * All nineteen keys are read first, then every setter runs in order, and an absent key yields
   * the default rather than keeping the old value. ObjectId defaults to Long.MIN_VALUE and both
   * state numbers to 0L. Name defaults to ModelConsts.NO_NAME, the flags to false, and every text
   * property and IntrospectionTimestamp to null.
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
    String owner = _properties.get("Owner");
    String faceless = _properties.get("Faceless");
    String introspectionTimestamp = _properties.get("IntrospectionTimestamp");
    String introspectionStateNumber = _properties.get("IntrospectionStateNumber");
    String current = _properties.get("Current");
    String visible = _properties.get("Visible");
    String databaseName = _properties.get("DatabaseName");
    String iamRole = _properties.get("IamRole");
    String uri = _properties.get("Uri");
    String port = _properties.get("Port");
    String region = _properties.get("Region");
    String schemaKind = _properties.get("SchemaKind");
    setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0L);
    setOwner(owner != null ? PropertyConverter.importString(owner) : null);
    setFaceless(faceless != null ? PropertyConverter.importBoolean(faceless) : false);
    // The timestamp is parsed by importDate into a java.util.Date. For example, a map without
    // IntrospectionTimestamp but with IntrospectionStateNumber leaves the date null while the
    // state number is still imported through importLong.
    setIntrospectionTimestamp(introspectionTimestamp != null ? PropertyConverter.importDate(introspectionTimestamp) : null);
    setIntrospectionStateNumber(introspectionStateNumber != null ? PropertyConverter.importLong(introspectionStateNumber) : 0L);
    setCurrent(current != null ? PropertyConverter.importBoolean(current) : false);
    setVisible(visible != null ? PropertyConverter.importBoolean(visible) : false);
    setDatabaseName(databaseName != null ? PropertyConverter.importString(databaseName) : null);
    setIamRole(iamRole != null ? PropertyConverter.importString(iamRole) : null);
    setUri(uri != null ? PropertyConverter.importString(uri) : null);
    setPort(port != null ? PropertyConverter.importString(port) : null);
    setRegion(region != null ? PropertyConverter.importString(region) : null);
    setSchemaKind(schemaKind != null ? PropertyConverter.importInt(schemaKind) : 0);
  }
}
