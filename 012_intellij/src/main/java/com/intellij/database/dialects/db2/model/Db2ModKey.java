/*
 * Mutable DB2 key constraint model element whose parent is a table, with setters for comment,
 * column names and the primary flag. importProperties fills it from a string property map,
 * converting present values with PropertyConverter. Absent keys fall back to NO_NAME, false, null
 * or an empty list. The schema is reached through the parent table, and keys expose no child
 * families.
 */
package com.intellij.database.dialects.db2.model;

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

public interface Db2ModKey extends Db2Key, Db2ModConstraint, BasicModKey {


  @NotNull
  @Override
  default Db2ModTable getTable() {
    return getParent();
  }

  @NotNull
  @Override
  Db2ModTable getParent();

  @NotNull
  @Override
  ModNamingFamily<? extends Db2ModKey> getParentFamily();

  @NotNull
  @Override
  default Db2ModSchema getSchema() {
    return getTable().getSchema();
  }

  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setColNames(@NotNull List<String> colNames);

  /**
   * This uses the same varargs bridge as indexes: setColNames("ID", "CODE") becomes the list [ID,
   * CODE] before the list setter runs.
   */
  @Override
  default void setColNames(String... colNames) {
    setColNames(Arrays.asList(colNames));
  }

  @Override
  void setPrimary(boolean primary);

  /**
   * Unlike the index import, there are no ReverseColNames, Unique or SchemaName keys here. A map
   * without "Primary" sets primary to false, so re-importing can clear an earlier primary flag.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String Name = _properties.get("Name");
    String NameSurrogate = _properties.get("NameSurrogate");
    String NameScripted = _properties.get("NameScripted");
    String NameQuoted = _properties.get("NameQuoted");
    String Comment = _properties.get("Comment");
    String ColNames = _properties.get("ColNames");
    String Primary = _properties.get("Primary");

    setName(Name != null ? PropertyConverter.importString(Name)                : ModelConsts.NO_NAME);
    setNameSurrogate(NameSurrogate != null ? PropertyConverter.importBoolean(NameSurrogate)         : false);
    setNameScripted(NameScripted != null ? PropertyConverter.importBoolean(NameScripted)          : false);
    setNameQuoted(NameQuoted != null ? PropertyConverter.importBoolean(NameQuoted)             : false);
    setComment(Comment != null ? PropertyConverter.importString(Comment)            : null);
    setColNames(ColNames != null ? PropertyConverter.importListOfString(ColNames) : Collections.emptyList());
    setPrimary(Primary != null ? PropertyConverter.importBoolean(Primary)           : false);
  }

}
