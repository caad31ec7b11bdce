/*
 * Mutable view of a GPlum role whose parent is the model root. getRoot returns that parent,
 * getFamilies reports no child families, and setConfig accepts either a list or varargs, with the
 * varargs form wrapping its array as a list. importProperties loads the role from a map of
 * property names to strings. It reads every key, then calls every setter with the converted value
 * or a fixed default, so properties missing from the map are reset rather than kept.
 */
package com.intellij.database.dialects.greenplum.model;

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

public interface GPlumModRole extends GPlumRole, PgGPlumBaseModRole {
  /**
   * A role sits directly under the root, so the root is its parent and no further lookup is
   * needed.
   */
  @NotNull
  @Override
  default GPlumModRoot getRoot() {
    return getParent();
  }

  @NotNull
  @Override
  GPlumModRoot getParent();

  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends GPlumModRole> getParentFamily();

  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setSuperRole(boolean superRole);

  @Override
  void setInherit(boolean inherit);

  @Override
  void setCreateRole(boolean createRole);

  @Override
  void setCreateDb(boolean createDb);

  @Override
  void setCanLogin(boolean canLogin);

  @Override
  void setConnectionLimit(long connectionLimit);

  @Override
  void setValidUntil(@Nullable String validUntil);

  @Override
  void setConfig(@NotNull List<String> config);

  /**
   * Arrays.asList gives a fixed-size list backed by the array, so later changes to the array show
   * through the list. Passing no arguments yields an empty list.
   */
  @Override
  default void setConfig(String... config) {
    setConfig(Arrays.asList(config));
  }

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String objectId = _properties.get("ObjectId");
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String superRole = _properties.get("SuperRole");
    String inherit = _properties.get("Inherit");
    String createRole = _properties.get("CreateRole");
    String createDb = _properties.get("CreateDb");
    String canLogin = _properties.get("CanLogin");
    String connectionLimit = _properties.get("ConnectionLimit");
    String validUntil = _properties.get("ValidUntil");
    String config = _properties.get("Config");
    // Only ObjectId uses Long.MIN_VALUE as its absent default; ConnectionLimit, the other number
    // here, falls back to 0L.
    setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    // The five boolean flags each default to false, so a map that lists none of them imports a
    // role with all five set to false.
    setSuperRole(superRole != null ? PropertyConverter.importBoolean(superRole) : false);
    setInherit(inherit != null ? PropertyConverter.importBoolean(inherit) : false);
    setCreateRole(createRole != null ? PropertyConverter.importBoolean(createRole) : false);
    setCreateDb(createDb != null ? PropertyConverter.importBoolean(createDb) : false);
    setCanLogin(canLogin != null ? PropertyConverter.importBoolean(canLogin) : false);
    setConnectionLimit(connectionLimit != null ? PropertyConverter.importLong(connectionLimit) : 0L);
    setValidUntil(validUntil != null ? PropertyConverter.importString(validUntil) : null);
    // An absent Config gives Collections.emptyList() rather than null, which the @NotNull
    // setConfig(List) requires.
    setConfig(config != null ? PropertyConverter.importListOfString(config) : Collections.emptyList());
  }
}
