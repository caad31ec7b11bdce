/*
 * Declares the editable model node for a Postgres role, which hangs directly under the root and
 * has no child families. importProperties reads sixteen string properties from a map, converts
 * each present one with PropertyConverter, and calls its setter with the converted value or a
 * fixed default. Every setter is called on each import, so properties missing from the map are
 * reset, not kept. The root and the parent are the same object.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModRole;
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

public interface PgModRole extends PgRole, PgGPlumBaseModRole {
  /**
   * A role's parent is the root itself, not a schema, so getRoot simply returns the parent.
   */
  @NotNull
  @Override
  default PgModRoot getRoot() {
    return getParent();
  }

  @NotNull
  @Override
  PgModRoot getParent();

  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends PgModRole> getParentFamily();

  /**
   * Roles own no child families, so tree walks stop at this node.
   */
  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String _comment);

  @Override
  void setSuperRole(boolean _superRole);

  @Override
  void setInherit(boolean _inherit);

  @Override
  void setCreateRole(boolean _createRole);

  @Override
  void setCreateDb(boolean _createDb);

  @Override
  void setCanLogin(boolean _canLogin);

  @Override
  void setConnectionLimit(long _connectionLimit);

  @Override
  void setValidUntil(@Nullable String _validUntil);

  @Override
  void setConfig(@NotNull List<String> _config);

  /**
   * The varargs form wraps the arguments with Arrays.asList, which gives a fixed-size list backed
   * by the given array, and passes it to the list setter.
   */
  @Override
  default void setConfig(String... config) {
    setConfig(Arrays.asList(config));
  }

  void setReplication(boolean _replication);

  void setBypassRls(boolean _bypassRls);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // A missing key and a key mapped to null both read as null here and take the default below.
    final String objectIdStr = _properties.get("ObjectId");
    final String nameStr = _properties.get("Name");
    final String nameSurrogateStr = _properties.get("NameSurrogate");
    final String nameScriptedStr = _properties.get("NameScripted");
    final String nameQuotedStr = _properties.get("NameQuoted");
    final String commentStr = _properties.get("Comment");
    final String superRoleStr = _properties.get("SuperRole");
    final String inheritStr = _properties.get("Inherit");
    final String createRoleStr = _properties.get("CreateRole");
    final String createDbStr = _properties.get("CreateDb");
    final String canLoginStr = _properties.get("CanLogin");
    final String connectionLimitStr = _properties.get("ConnectionLimit");
    final String validUntilStr = _properties.get("ValidUntil");
    final String configStr = _properties.get("Config");
    final String replicationStr = _properties.get("Replication");
    final String bypassRlsStr = _properties.get("BypassRls");

    // import values, falling back to defaults for missing properties
    setObjectId(objectIdStr != null ? PropertyConverter.importLong(objectIdStr) : Long.MIN_VALUE);
    // Every setter runs unconditionally, so a partial map resets everything it omits. A map
    // holding only "Name" leaves ObjectId at Long.MIN_VALUE, ConnectionLimit at 0L and all the
    // boolean privilege flags false.
    setName(nameStr != null ? PropertyConverter.importString(nameStr) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogateStr != null ? PropertyConverter.importBoolean(nameSurrogateStr) : false);
    setNameScripted(nameScriptedStr != null ? PropertyConverter.importBoolean(nameScriptedStr) : false);
    setNameQuoted(nameQuotedStr != null ? PropertyConverter.importBoolean(nameQuotedStr) : false);
    setComment(commentStr != null ? PropertyConverter.importString(commentStr) : null);
    // Each boolean privilege flag, from SuperRole through CanLogin, defaults to false when its key
    // is absent.
    setSuperRole(superRoleStr != null ? PropertyConverter.importBoolean(superRoleStr) : false);
    setInherit(inheritStr != null ? PropertyConverter.importBoolean(inheritStr) : false);
    setCreateRole(createRoleStr != null ? PropertyConverter.importBoolean(createRoleStr) : false);
    setCreateDb(createDbStr != null ? PropertyConverter.importBoolean(createDbStr) : false);
    setCanLogin(canLoginStr != null ? PropertyConverter.importBoolean(canLoginStr) : false);
    // A missing limit imports as 0L, which is the same value an explicit zero would give, so the
    // two cannot be told apart after import.
    setConnectionLimit(connectionLimitStr != null ? PropertyConverter.importLong(connectionLimitStr) : 0L);
    setValidUntil(validUntilStr != null ? PropertyConverter.importString(validUntilStr) : null);
    // Config is declared non-null, so a missing key yields an empty list rather than null.
    setConfig(configStr != null ? PropertyConverter.importListOfString(configStr) : Collections.emptyList());
    setReplication(replicationStr != null ? PropertyConverter.importBoolean(replicationStr) : false);
    setBypassRls(bypassRlsStr != null ? PropertyConverter.importBoolean(bypassRlsStr) : false);
  }
}
