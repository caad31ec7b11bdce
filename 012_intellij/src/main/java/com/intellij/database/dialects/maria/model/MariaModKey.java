/*
 * Defines a writable key element whose properties can be set one by one or loaded together from a
 * string map. The default importProperties reads ten keys, converts each present value through
 * PropertyConverter and passes a default for each absent one. getTable and getSchema navigate
 * upward through getParent, and getFamilies returns an empty list, so a key has no child families.
 * The two column-name setters converge on the list form.
 */
package com.intellij.database.dialects.maria.model;

import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModKey;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MariaModKey extends MariaKey, MysqlBaseModKey {
  @Override
  public void setComment(@Nullable String comment);
  @Override
  public void setColNames(@NotNull List<String> colNames);
  @Override
  default void setColNames(String... colNames) {
    setColNames(Arrays.asList(colNames));
  }
  @Override
  public void setDeferrable(boolean deferrable);
  @Override
  public void setInitiallyDeferred(boolean initiallyDeferred);
  @Override
  public void setUnderlyingIndexName(@Nullable String underlyingIndexName);
  @Override
  public void setPrimary(boolean primary);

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
  public ModNamingFamily<? extends MariaModKey> getParentFamily();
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
    String Deferrable = _properties.get("Deferrable");
    String InitiallyDeferred = _properties.get("InitiallyDeferred");
    String UnderlyingIndexName = _properties.get("UnderlyingIndexName");
    String Primary = _properties.get("Primary");
    setName(Name != null ? PropertyConverter.importString(Name) : ModelConsts.NO_NAME);
    setNameSurrogate(NameSurrogate != null ? PropertyConverter.importBoolean(NameSurrogate) : false);
    setNameScripted(NameScripted != null ? PropertyConverter.importBoolean(NameScripted) : false);
    setNameQuoted(NameQuoted != null ? PropertyConverter.importBoolean(NameQuoted) : false);
    setComment(Comment != null ? PropertyConverter.importString(Comment) : null);
    // An absent "ColNames" yields an empty list, never null, so the @NotNull list setter is
    // respected.
    setColNames(ColNames != null ? PropertyConverter.importListOfString(ColNames) : Collections.emptyList());
    setDeferrable(Deferrable != null ? PropertyConverter.importBoolean(Deferrable) : false);
    setInitiallyDeferred(InitiallyDeferred != null ? PropertyConverter.importBoolean(InitiallyDeferred) : false);
    // The underlying index name stays null when the key is missing.
    setUnderlyingIndexName(UnderlyingIndexName != null ? PropertyConverter.importString(UnderlyingIndexName) : null);
    setPrimary(Primary != null ? PropertyConverter.importBoolean(Primary) : false);
  }
}
