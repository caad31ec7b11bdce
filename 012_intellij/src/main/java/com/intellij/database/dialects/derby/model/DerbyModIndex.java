/*
 * Defines the editable model of a Derby index owned by a table, with its schema reached through
 * that table and no child families. It holds ordered column names, a set of reversed column names
 * and a uniqueness flag. importProperties rebuilds these, along with the name, the name flags and
 * the comment, from a string map, and gives a default to any absent key.
 */
package com.intellij.database.dialects.derby.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModIndex;
import com.intellij.database.model.basic.BasicModNamedElement;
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

public interface DerbyModIndex extends DerbyIndex, BasicModNamedElement, BasicModIndex {

  @NotNull
  @Override
  DerbyModTable getParent();

  @NotNull
  @Override
  ModNamingFamily<? extends DerbyModIndex> getParentFamily();

  /**
   * Returns the parent directly; getSchema below relies on it being non-null.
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
   * Turns the varargs into a fixed-size list view with Arrays.asList and delegates to the list
   * setter.
   */
  @Override
  default void setColNames(String... colNames) {
    setColNames(Arrays.asList(colNames));
  }

  @Override
  void setReverseColNames(@NotNull Set<String> reverseColNames);

  @Override
  void setUnique(boolean unique);

  /**
   * Reads each key, then sets every property. Example: a map holding only ColNames still sets the
   * name to NO_NAME, Unique to false and ReverseColNames to an empty set.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String _name = _properties.get("Name");
    String _nameSurrogate = _properties.get("NameSurrogate");
    String _nameScripted = _properties.get("NameScripted");
    String _nameQuoted = _properties.get("NameQuoted");

    String _comment = _properties.get("Comment");
    String _colNames = _properties.get("ColNames");
    String _reverseColNames = _properties.get("ReverseColNames");
    String _unique = _properties.get("Unique");
    setName((_name != null) ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
    setNameSurrogate((_nameSurrogate != null) ? PropertyConverter.importBoolean(_nameSurrogate) : false);
    setNameScripted((_nameScripted != null) ? PropertyConverter.importBoolean(_nameScripted) : false);
    setNameQuoted((_nameQuoted != null) ? PropertyConverter.importBoolean(_nameQuoted) : false);
    setComment((_comment != null) ? PropertyConverter.importString(_comment) : null);
    setColNames((_colNames != null) ? PropertyConverter.importListOfString(_colNames) : Collections.emptyList());
    // The reversed columns arrive as a set, so they carry no duplicates, while ColNames keeps list
    // order; the two use different converters.
    setReverseColNames((_reverseColNames != null) ? PropertyConverter.importSetOfString(_reverseColNames) : Collections.emptySet());
    // A missing Unique key makes the index non-unique.
    setUnique((_unique != null) ? PropertyConverter.importBoolean(_unique) : false);
  }
}
