/*
 * Describes an editable index in the HSQL model that hangs under a table: the table is its parent,
 * and the schema is reached by going up through that table. The index owns no child families, so
 * walks over getFamilies stop here. importProperties fills the index from a string-keyed property
 * map, converting each stored text value and falling back to a fixed default for every key that is
 * missing.
 */
package com.intellij.database.dialects.hsql.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModIndex;
import com.intellij.database.model.basic.BasicModNamedElement;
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

public interface HsqlModIndex extends HsqlIndex, BasicModNamedElement, BasicModIndex, BasicModIdentifiedElement {

  /**
   * The index's table is simply its parent node, so this and getParent() return the same object.
   */
  @Override
  @NotNull
  default HsqlModTable getTable() {
    return getParent();
  }

  @NotNull
  @Override
  HsqlModTable getParent();

  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends HsqlModIndex> getParentFamily();

  /**
   * Two hops up, from index to table and then from table to schema, so this depends on the parent
   * being set.
   */
  @NotNull
  @Override
  default HsqlModSchema getSchema() {return getTable().getSchema();}

  /**
   * Empty list, because an index has no child elements to visit.
   */
  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setUnique(boolean unique);

  @Override
  void setColNames(@NotNull List<String> colNames);

  @Override
  void setReverseColNames(@NotNull Set<String> reverseColNames);

  /**
   * Every setter runs whether or not its key is present, so a missing key overwrites any earlier
   * value with a default instead of keeping it. For example, no "Unique" entry leaves the index
   * non-unique, no "ColNames" entry leaves an empty column list, and no "ObjectId" entry stores
   * Long.MIN_VALUE.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String objectId = _properties.get("ObjectId");
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String colNames = _properties.get("ColNames");
    String reverseColNames = _properties.get("ReverseColNames");
    String unique = _properties.get("Unique");
    setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setColNames(colNames != null ? PropertyConverter.importListOfString(colNames) : Collections.emptyList());
    setReverseColNames(reverseColNames != null ? PropertyConverter.importSetOfString(reverseColNames) : Collections.emptySet());
    setUnique(unique != null ? PropertyConverter.importBoolean(unique) : false);
  }

  /**
   * Varargs form that hands off to the List setter. Arrays.asList wraps the given array without
   * copying it, producing a fixed-size list.
   */
  @Override
  default void setColNames(String... colNames) {
    setColNames(Arrays.asList(colNames));
  }
}
