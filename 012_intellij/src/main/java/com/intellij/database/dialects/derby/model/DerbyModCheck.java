/*
 * Defines the editable model of a Derby check constraint owned by a table, with the schema reached
 * through that table and no child families. Column names can be set from a list or from varargs.
 * importProperties rebuilds the name, its three flags, the comment, the columns and the predicate
 * from a string map, using a default for each absent key.
 */
package com.intellij.database.dialects.derby.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModCheck;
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

public interface DerbyModCheck extends DerbyCheck, DerbyModConstraint, BasicModCheck {

  @NotNull
  @Override
  DerbyModTable getParent();

  @NotNull
  @Override
  ModNamingFamily<? extends DerbyModCheck> getParentFamily();

  /**
   * The check's table is its parent, so this returns the same object as getParent.
   */
  @NotNull
  @Override
  default DerbyModTable getTable() {
    return getParent();
  }

  @NotNull
  @Override
  default DerbyModSchema getSchema() {
    return getTable().getSchema();
  }

  @Override
  void setComment(@Nullable String comment);

  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  void setColNames(@NotNull List<String> colNames);

  /**
   * Arrays.asList wraps the array as a fixed-size list without copying it, then hands that list to
   * the list setter.
   */
  @Override
  default void setColNames(String... colNames) {
    setColNames(Arrays.asList(colNames));
  }

  @Override
  void setPredicate(@Nullable String predicate);

  /**
   * Every setter runs even when its key is missing. Importing an empty map therefore sets the
   * comment and predicate to null, the name to NO_NAME, all name flags to false and the column
   * list to empty.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String _name = _properties.get("Name");
    String _nameSurrogate = _properties.get("NameSurrogate");
    String _nameScripted = _properties.get("NameScripted");
    String _nameQuoted = _properties.get("NameQuoted");
    String _comment = _properties.get("Comment");
    String _colNames = _properties.get("ColNames");
    String _predicate = _properties.get("Predicate");
    setName((_name != null) ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
    setNameSurrogate((_nameSurrogate != null) ? PropertyConverter.importBoolean(_nameSurrogate) : false);
    setNameScripted((_nameScripted != null) ? PropertyConverter.importBoolean(_nameScripted) : false);
    setNameQuoted((_nameQuoted != null) ? PropertyConverter.importBoolean(_nameQuoted) : false);
    setComment((_comment != null) ? PropertyConverter.importString(_comment) : null);
    // An absent ColNames becomes an empty list rather than null, which honours the @NotNull list
    // setter.
    setColNames((_colNames != null) ? PropertyConverter.importListOfString(_colNames) : Collections.emptyList());
    setPredicate((_predicate != null) ? PropertyConverter.importString(_predicate) : null);
  }
}
