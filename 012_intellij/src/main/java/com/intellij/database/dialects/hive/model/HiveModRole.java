/*
 * Describes a mutable role in the Hive model: a leaf that sits directly under the root, owns no
 * child families, and can be filled from a flat map of property strings. The import method reads
 * seven keys, converts each present text with PropertyConverter, and passes the result to the
 * matching setter, so an implementation supplies only the setters and the parent accessors.
 */
package com.intellij.database.dialects.hive.model;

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

public interface HiveModRole extends HiveRole, BasicModNamedElement {
  
  /**
   * The root is the role's own parent, so it is returned with no walk up the tree.
   */
  @Override
  default @NotNull HiveModRoot getRoot() {
    @NotNull HiveModRoot _result_ = getParent();
    return _result_;
  }
  
  @Override
  @NotNull
  HiveModRoot getParent();
  
  @Override
  @NotNull
  ModNamingFamily<? extends HiveModRole> getParentFamily();
  
  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Roles have no children; the empty list tells traversals there is nothing below this element.
    @NotNull List<? extends ModFamily<? extends BasicModElement>> _result_ = Collections.emptyList();
    return _result_;
  }
  
  @Override
  void setComment(@Nullable String value);
  
  void setSuperRole(boolean value);
  
  void setCanLogin(boolean value);
  
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    @Nullable String Name = _properties.get("Name");
    @Nullable String NameSurrogate = _properties.get("NameSurrogate");
    @Nullable String NameScripted = _properties.get("NameScripted");
    @Nullable String NameQuoted = _properties.get("NameQuoted");
    @Nullable String Comment = _properties.get("Comment");
    @Nullable String SuperRole = _properties.get("SuperRole");
    @Nullable String CanLogin = _properties.get("CanLogin");
    setName(Name != null ? PropertyConverter.importString(Name) : ModelConsts.NO_NAME);
    setNameSurrogate(NameSurrogate != null ? PropertyConverter.importBoolean(NameSurrogate) : false);
    setNameScripted(NameScripted != null ? PropertyConverter.importBoolean(NameScripted) : false);
    setNameQuoted(NameQuoted != null ? PropertyConverter.importBoolean(NameQuoted) : false);
    setComment(Comment != null ? PropertyConverter.importString(Comment) : null);
    setSuperRole(SuperRole != null ? PropertyConverter.importBoolean(SuperRole) : false);
    setCanLogin(CanLogin != null ? PropertyConverter.importBoolean(CanLogin) : false);
  }
}
