/*
 * Defines a writable index element that can be filled in from a map of string properties. Its
 * default importProperties looks up each known key and either converts the value with
 * PropertyConverter or falls back to a fixed default, then passes the result to the matching
 * setter. The getTable and getSchema methods walk up the tree through getParent, and getFamilies
 * reports no child families.
 */
package com.intellij.database.dialects.maria.model;

import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModIndex;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MariaModIndex extends MariaIndex, MysqlBaseModIndex {
  @Override
  public void setComment(@Nullable String comment);
  @Override
  public void setColNames(@NotNull List<String> colNames);
  @Override
  default void setColNames(String... colNames) {
    setColNames(Arrays.asList(colNames));
  }
  @Override
  public void setReverseColNames(@NotNull Set<String> reverseColNames);
  @Override
  public void setUnique(boolean unique);
  @Override
  public void setType(@Nullable String type);

  @Override
  @NotNull
  default MariaModTable getTable() {
    return getParent();
  }
  @Override
  @NotNull
  public MariaModTable getParent();
  @Override
  @NotNull
  public ModNamingFamily<? extends MariaModIndex> getParentFamily();
  @Override
  @NotNull
  default MariaModSchema getSchema() {
    return getTable().getSchema();
  }
  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String Name = _properties.get("Name");
    String NameSurrogate = _properties.get("NameSurrogate");
    String NameScripted = _properties.get("NameScripted");
    String NameQuoted = _properties.get("NameQuoted");
    String Comment = _properties.get("Comment");
    String ColNames = _properties.get("ColNames");
    String ReverseColNames = _properties.get("ReverseColNames");
    String Unique = _properties.get("Unique");
    String Type = _properties.get("Type");
    // A missing name becomes ModelConsts.NO_NAME instead of null.
    setName(Name != null ? PropertyConverter.importString(Name) : ModelConsts.NO_NAME);
    setNameSurrogate(NameSurrogate != null ? PropertyConverter.importBoolean(NameSurrogate) : false);
    setNameScripted(NameScripted != null ? PropertyConverter.importBoolean(NameScripted) : false);
    setNameQuoted(NameQuoted != null ? PropertyConverter.importBoolean(NameQuoted) : false);
    setComment(Comment != null ? PropertyConverter.importString(Comment) : null);
    // Missing column collections become empty rather than null, which keeps the @NotNull contract
    // of both collection setters.
    setColNames(ColNames != null ? PropertyConverter.importListOfString(ColNames) : Collections.emptyList());
    setReverseColNames(ReverseColNames != null ? PropertyConverter.importSetOfString(ReverseColNames) : Collections.emptySet());
    setUnique(Unique != null ? PropertyConverter.importBoolean(Unique) : false);
    setType(Type != null ? PropertyConverter.importString(Type) : null);
  }
}
