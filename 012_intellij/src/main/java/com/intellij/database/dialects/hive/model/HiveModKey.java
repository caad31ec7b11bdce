/*
 * Defines an editable Hive key that is owned by a like-table rather than a plain table. It has a
 * column list and a primary flag on top of the shared constraint setters, and it owns no child
 * families. importProperties reads the name flags, comment, columns and primary flag from a string
 * map and resets any absent entry to its default, so a map without "Primary" makes the key
 * non-primary.
 */
package com.intellij.database.dialects.hive.model;

import com.intellij.database.dialects.hivebase.model.HiveBaseModKey;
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

public interface HiveModKey extends HiveKey, HiveModConstraint, HiveBaseModKey {
  @NotNull
  @Override
  default HiveModLikeTable getLikeTable() {
    // Returns the same object as getParent, typed as the like-table; unlike the index and foreign
    // key, this type declares no getSchema shortcut.
    return getParent();
  }

  @NotNull
  @Override
  HiveModLikeTable getParent();

  @NotNull
  @Override
  ModNamingFamily<? extends HiveModKey> getParentFamily();

  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setColNames(@NotNull List<String> elements);

  @Override
  default void setColNames(String... elements) {
    setColNames(Arrays.asList(elements));
  }

  @Override
  void setPrimary(boolean primary);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String pkName = _properties.get("Name");
    String pkNameSurrogate = _properties.get("NameSurrogate");
    String pkNameScripted = _properties.get("NameScripted");
    String pkNameQuoted = _properties.get("NameQuoted");
    String pkComment = _properties.get("Comment");
    String pkColNames = _properties.get("ColNames");
    String pkPrimary = _properties.get("Primary");
    setName(pkName == null ? ModelConsts.NO_NAME : PropertyConverter.importString(pkName));
    setNameSurrogate(pkNameSurrogate == null ? false : PropertyConverter.importBoolean(pkNameSurrogate));
    setNameScripted(pkNameScripted == null ? false : PropertyConverter.importBoolean(pkNameScripted));
    setNameQuoted(pkNameQuoted == null ? false : PropertyConverter.importBoolean(pkNameQuoted));
    setComment(pkComment == null ? null : PropertyConverter.importString(pkComment));
    // A missing "ColNames" yields an empty list, not null.
    setColNames(pkColNames == null ? Collections.emptyList() : PropertyConverter.importListOfString(pkColNames));
    setPrimary(pkPrimary == null ? false : PropertyConverter.importBoolean(pkPrimary));
  }
}
