/*
 * Describes an editable key constraint in the HSQL model, attached to a table that is its parent
 * and reaching its schema through that table. Like an index it has no child families.
 * importProperties loads the name flags, comment, column names and primary flag from a string map,
 * defaulting each absent entry. Unlike the index loader, it reads no ObjectId.
 */
package com.intellij.database.dialects.hsql.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModKey;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HsqlModKey extends HsqlKey, HsqlModConstraint, BasicModKey {

  @Override
  @NotNull
  default HsqlModTable getTable() {
    return getParent();
  }

  @NotNull
  @Override
  HsqlModTable getParent();

  @Override
  @NotNull
  ModNamingFamily<? extends HsqlModKey> getParentFamily();

  /**
   * Resolved through the table each time rather than stored on the key.
   */
  @Override
  @NotNull
  default HsqlModSchema getSchema() {
    return getTable().getSchema();
  }

  /**
   * Empty, because a key contributes no child families to model traversal.
   */
  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setPrimary(boolean primary);

  @Override
  void setColNames(@NotNull List<String> colNames);

  /**
   * Missing entries reset values rather than keep them. An absent "Primary" makes the key
   * non-primary, an absent "ColNames" gives an empty list, and an absent "Name" gives
   * ModelConsts.NO_NAME.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String colNames = _properties.get("ColNames");
    String primary = _properties.get("Primary");
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setColNames(colNames != null ? PropertyConverter.importListOfString(colNames) : Collections.emptyList());
    setPrimary(primary != null ? PropertyConverter.importBoolean(primary) : false);
  }

  /**
   * Routes a varargs call such as setColNames("ID", "CODE") to the List setter through a
   * fixed-size Arrays.asList view of the array.
   */
  @Override
  default void setColNames(String... colNames) {
    setColNames(Arrays.asList(colNames));
  }
}
