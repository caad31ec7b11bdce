/*
 * Defines the editable model of a PostgreSQL index that belongs to any PgModLikeStoredTable and
 * also meets the PgGPlumBaseModIndex contract. Its schema is found through the owning table, and
 * it has no child families. importProperties rebuilds the name flags, comment, column names,
 * reversed columns, condition and the unique, primary and function-based flags from a string map.
 */
package com.intellij.database.dialects.postgres.model;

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

public interface PgModIndex extends PgIndex, PgGPlumBaseModIndex {

  /**
   * The owner may be any PgModLikeStoredTable, not only a local table, so code here sees only that
   * shared interface.
   */
  @Override
  default @NotNull PgModLikeStoredTable getTable() {
    return getParent();
  }

  @Override
  @NotNull PgModLikeStoredTable getParent();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends PgModIndex> getParentFamily();


  /**
   * The schema is resolved through the owning table's getSchema, which PgModLikeStoredTable
   * narrows to PgModSchema.
   */
  @Override
  default @NotNull PgModSchema getSchema() {
    return getTable().getSchema();
  }

  /**
   * An index owns no child elements, so it adds no families to a tree walk.
   */
  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }


  @Override void setComment(@Nullable String value);
  @Override void setStateNumber(long value);
  /**
   * The list form keeps column order. The varargs form below wraps its array as a view rather than
   * a copy.
   */
  @Override void setColNames(@NotNull List<String> value);
  default @Override void setColNames(String...values) {
    setColNames(Arrays.asList(values));
  }
  /**
   * Reversed columns are held as a set of names, so order is lost and duplicates collapse. Nothing
   * here checks that these names also appear in ColNames.
   */
  @Override void setReverseColNames(@NotNull Set<String> value);
  @Override void setCondition(@Nullable String value);
  @Override void setUnique(boolean value);
  @Override void setPrimary(boolean value);
  @Override void setFunctionBased(boolean value);

  /**
   * Every key is read before any setter runs, and every setter is then called once. A missing key
   * therefore resets its property: Long.MIN_VALUE for ObjectId, NO_NAME for Name, 0 for
   * StateNumber, null for the comment and condition, empty collections for the column names, and
   * false for each flag. For example, {Name=ix, ColNames=...} without Unique leaves the index
   * non-unique.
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
    setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0);
    // ColNames is imported as an ordered list and ReverseColNames as a set, matching the parameter
    // types of their setters.
    setColNames(colNames != null ? PropertyConverter.importListOfString(colNames) : Collections.emptyList());
    setReverseColNames(reverseColNames != null ? PropertyConverter.importSetOfString(reverseColNames) : Collections.emptySet());
    setCondition(condition != null ? PropertyConverter.importString(condition) : null);
    setUnique(unique != null ? PropertyConverter.importBoolean(unique) : false);
    setPrimary(primary != null ? PropertyConverter.importBoolean(primary) : false);
    setFunctionBased(functionBased != null ? PropertyConverter.importBoolean(functionBased) : false);
  }
}
