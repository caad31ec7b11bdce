/*
 * Declares the modifiable SQLite table element. Its parent is a schema, and its children are
 * triggers, columns, indices, keys, foreign keys and checks, each exposed as a family narrowed to
 * its modifiable SQLite type. getFamilies gathers those families into one list for generic
 * traversal. importProperties restores the table's name and naming flags, its comment, and its
 * System, Temporary and WithoutRowId flags from a string map keyed by property name.
 */
package com.intellij.database.dialects.sqlite.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SqliteModTable extends SqliteTable, SqliteModLikeTable  {
  @NotNull
  @Override
  default SqliteModSchema getSchema() {
    // getSchema and getParent return the same object, because a table's schema is its direct
    // parent.
    return getParent();
  }

  @NotNull
  @Override
  SqliteModSchema getParent();

  @NotNull
  @Override
  ModNamingFamily<? extends SqliteModTable> getParentFamily();

  @NotNull
  @Override
  ModNamingFamily<? extends SqliteModTrigger> getTriggers();

  /**
   * Columns are held in a positioning family, while every other child family of the table is a
   * naming family.
   */
  @NotNull
  @Override
  ModPositioningNamingFamily<? extends SqliteModTableColumn> getColumns();

  @NotNull
  @Override
  ModNamingFamily<? extends SqliteModIndex> getIndices();

  @NotNull
  @Override
  ModNamingFamily<? extends SqliteModKey> getKeys();

  @NotNull
  @Override
  ModNamingFamily<? extends SqliteModForeignKey> getForeignKeys();

  @NotNull
  @Override
  ModNamingFamily<? extends SqliteModCheck> getChecks();

  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // The order is triggers, columns, indices, keys, foreign keys, checks. A child family left out
    // of this list is not reported by getFamilies.
    return Arrays.asList(getTriggers(), getColumns(), getIndices(), getKeys(), getForeignKeys(), getChecks());
  }

  // Property setters and importer
  @Override void setComment(@Nullable String value);
  @Override void setSystem(boolean value);
  void setTemporary(boolean value);
  void setWithoutRowId(boolean value);

  @Override
  default void importProperties(@NotNull Map<String, String> properties) {
    String nameProp = properties.get("Name");
    String nameSurrogateProp = properties.get("NameSurrogate");
    String nameScriptedProp = properties.get("NameScripted");
    String nameQuotedProp = properties.get("NameQuoted");
    String commentProp = properties.get("Comment");
    String systemProp = properties.get("System");
    String temporaryProp = properties.get("Temporary");
    String withoutRowIdProp = properties.get("WithoutRowId");
    // Missing keys fall back as follows: Name becomes ModelConsts.NO_NAME, Comment becomes null,
    // and every boolean becomes false. For example, a map holding only Name and Temporary=true
    // leaves System and WithoutRowId false.
    setName(nameProp != null ? PropertyConverter.importString(nameProp) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogateProp != null ? PropertyConverter.importBoolean(nameSurrogateProp) : false);
    setNameScripted(nameScriptedProp != null ? PropertyConverter.importBoolean(nameScriptedProp) : false);
    setNameQuoted(nameQuotedProp != null ? PropertyConverter.importBoolean(nameQuotedProp) : false);
    setComment(commentProp != null ? PropertyConverter.importString(commentProp) : null);
    setSystem(systemProp != null ? PropertyConverter.importBoolean(systemProp) : false);
    setTemporary(temporaryProp != null ? PropertyConverter.importBoolean(temporaryProp) : false);
    setWithoutRowId(withoutRowIdProp != null ? PropertyConverter.importBoolean(withoutRowIdProp) : false);
  }
}
