/*
 * Describes a Greenplum index as a model element whose properties can be set. Its parent is a
 * stored-table-like object, and its schema is found by going from the index to that table and then
 * to the table's schema. Each stored property has a setter. The default importProperties reads a
 * map of property names to strings, converts each value with PropertyConverter and passes it to
 * the matching setter. An index owns no child families, so it is a leaf of the model tree.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModIndex;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GPlumModIndex extends GPlumIndex, PgGPlumBaseModIndex {

  /**
   * Only narrows getParent, so an implementation supplies the parent once and both calls return
   * the same table.
   */
  @Override
  default @NotNull GPlumModLikeStoredTable getTable() {
    return getParent();
  }

  @Override
  @NotNull
  GPlumModLikeStoredTable getParent();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends GPlumModIndex> getParentFamily();

  /**
   * Takes two hops, from index to table to schema, so an index always reports its table's schema.
   */
  @Override
  default @NotNull GPlumModSchema getSchema() {
    return getTable().getSchema();
  }

  /**
   * The list is empty, so any walk over child families stops at an index.
   */
  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setStateNumber(long stateNumber);

  @Override
  void setColNames(@NotNull List<String> colNames);

  /**
   * Wraps the array with Arrays.asList, a fixed-size view backed by the caller's array, and
   * forwards it to the list setter.
   */
  @Override
  default void setColNames(String... colNames) {
    setColNames(Arrays.asList(colNames));
  }

  @Override
  void setReverseColNames(@NotNull Set<String> reverseColNames);

  @Override
  void setCondition(@Nullable String condition);

  @Override
  void setUnique(boolean unique);

  @Override
  void setPrimary(boolean primary);

  @Override
  void setFunctionBased(boolean functionBased);

  /**
   * Every setter is called once, in a fixed order, whether or not its key is present, so a missing
   * key resets the property to a default instead of keeping its current value. For example, a map
   * holding only Name and Unique leaves the comment and condition null, both column collections
   * empty and the state number 0.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String objectId = _properties.get("ObjectId");
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String stateNumber = _properties.get("StateNumber");
    String colNames = _properties.get("ColNames");
    String reverseColNames = _properties.get("ReverseColNames");
    String condition = _properties.get("Condition");
    String unique = _properties.get("Unique");
    String primary = _properties.get("Primary");
    String functionBased = _properties.get("FunctionBased");

    // Long.MIN_VALUE is the object id used when the map has no ObjectId entry.
    setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0L);
    // An absent ColNames entry becomes an empty list, which keeps the @NotNull contract of
    // setColNames.
    setColNames(colNames != null ? PropertyConverter.importListOfString(colNames) : Collections.emptyList());
    setReverseColNames(reverseColNames != null ? PropertyConverter.importSetOfString(reverseColNames) : Collections.emptySet());
    setCondition(condition != null ? PropertyConverter.importString(condition) : null);
    setUnique(unique != null ? PropertyConverter.importBoolean(unique) : false);
    setPrimary(primary != null ? PropertyConverter.importBoolean(primary) : false);
    setFunctionBased(functionBased != null ? PropertyConverter.importBoolean(functionBased) : false);
  }
}
