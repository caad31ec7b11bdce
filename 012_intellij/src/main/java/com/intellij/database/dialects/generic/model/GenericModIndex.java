/*
 * Defines the modifiable view of an index in the generic dialect model. The index belongs to a
 * table and reaches the schema through that table. It carries an ordered list of column names, a
 * separate set of reverse column names, and a uniqueness flag. importProperties fills all eight
 * fields from a string map, taking a default wherever a key is absent. An index owns no child
 * families.
 */
package com.intellij.database.dialects.generic.model;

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

public interface GenericModIndex extends GenericIndex, BasicModNamedElement, BasicModIndex {
  @NotNull
  @Override
  default GenericModTable getTable() {
    // The table is the parent itself, so both accessors return the same object.
    @NotNull GenericModTable $result_r = getParent();
    return $result_r;
  }

  @NotNull
  @Override
  GenericModTable getParent();

  @NotNull
  @Override
  ModNamingFamily<? extends GenericModIndex> getParentFamily();

  @NotNull
  @Override
  default GenericModSchema getSchema() {
    // The schema is resolved through the owning table on every call, and nothing is cached here.
    @NotNull GenericModSchema $result_r = getTable().getSchema();
    return $result_r;
  }

  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    @NotNull List<? extends ModFamily<? extends BasicModElement>> $result = Collections.emptyList();
    return $result;
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setColNames(@NotNull List<String> colNames);

  @Override
  default void setColNames(String... colNames) {
    // The varargs form wraps the array with Arrays.asList and delegates to the List overload. A
    // call with no arguments gives an empty list.
    setColNames(Arrays.asList(colNames));
  }

  /**
   * Reverse columns are a Set, so duplicates collapse and no order is promised, unlike the ordered
   * column list.
   */
  @Override
  void setReverseColNames(@NotNull Set<String> reverseColNames);

  @Override
  void setUnique(boolean unique);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // An absent key reads as null and selects the default below.
    String PROPERTY_Name = _properties.get("Name");
    String PROPERTY_NameSurrogate = _properties.get("NameSurrogate");
    String PROPERTY_NameScripted = _properties.get("NameScripted");
    String PROPERTY_NameQuoted = _properties.get("NameQuoted");
    String PROPERTY_Comment = _properties.get("Comment");
    String PROPERTY_ColNames = _properties.get("ColNames");
    String PROPERTY_ReverseColNames = _properties.get("ReverseColNames");
    String PROPERTY_Unique = _properties.get("Unique");

    // Every setter runs on each import. A map with only "ColNames" gives an unnamed, non-unique
    // index with no reverse columns, replacing any earlier values.
    this.setName(PROPERTY_Name != null ? PropertyConverter.importString(PROPERTY_Name) : (ModelConsts.NO_NAME));
    this.setNameSurrogate(PROPERTY_NameSurrogate != null ? PropertyConverter.importBoolean(PROPERTY_NameSurrogate) : (false));
    this.setNameScripted(PROPERTY_NameScripted != null ? PropertyConverter.importBoolean(PROPERTY_NameScripted) : (false));
    this.setNameQuoted(PROPERTY_NameQuoted != null ? PropertyConverter.importBoolean(PROPERTY_NameQuoted) : (false));
    this.setComment(PROPERTY_Comment != null ? PropertyConverter.importString(PROPERTY_Comment) : ((String)null));
    this.setColNames(PROPERTY_ColNames != null ? PropertyConverter.importListOfString(PROPERTY_ColNames) : (Collections.emptyList()));
    this.setReverseColNames(PROPERTY_ReverseColNames != null ? PropertyConverter.importSetOfString(PROPERTY_ReverseColNames) : (Collections.emptySet()));
    this.setUnique(PROPERTY_Unique != null ? PropertyConverter.importBoolean(PROPERTY_Unique) : (false));
  }

}
