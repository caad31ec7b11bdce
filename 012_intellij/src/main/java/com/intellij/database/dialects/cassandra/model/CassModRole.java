/*
 * Defines the editable model of a Cassandra role, a named element whose parent is the model root
 * rather than a schema. getRoot returns that parent, and the role has no child families.
 * importProperties sets the name fields, comment, and the super-role and login flags from a string
 * map.
 */
package com.intellij.database.dialects.cassandra.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CassModRole extends CassRole, BasicModNamedElement {
  @Override
  default @NotNull CassModRoot getRoot() {
    // The root is the parent itself, so getRoot and getParent return the same object.
    return getParent();
  }

  @Override
  @NotNull
  CassModRoot getParent();

  @Override
  @NotNull
  ModNamingFamily<? extends CassModRole> getParentFamily();

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Roles own no child families, so generic traversal stops at each role.
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String comment);

  void setSuperRole(boolean superRole);

  void setCanLogin(boolean canLogin);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // All keys are read before any setter runs; a missing key yields null and is replaced below.
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String superRole = _properties.get("SuperRole");
    String canLogin = _properties.get("CanLogin");

    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    // Both flags default to false when absent, so a map holding only a Name entry yields a role
    // that is neither a super role nor able to log in.
    setSuperRole(superRole != null ? PropertyConverter.importBoolean(superRole) : false);
    setCanLogin(canLogin != null ? PropertyConverter.importBoolean(canLogin) : false);
  }
}
