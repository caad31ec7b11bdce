/*
 * Models a modifiable key constraint of a Derby table. The key reaches its table and schema
 * through its parent and owns no child families. It fills its fields from a string property map:
 * importProperties reads all seven keys first, then calls each setter in a fixed order. Every
 * property is therefore reset on each import, and a key absent from the map gets a default rather
 * than keeping its earlier value.
 */
package com.intellij.database.dialects.derby.model;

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

public interface DerbyModKey extends DerbyKey, DerbyModConstraint, BasicModKey {
  /**
   * The table is the parent itself, so getTable and getParent always return the same object.
   */
  @Override
  @NotNull
  default DerbyModTable getTable() {
    return getParent();
  }

  @Override
  @NotNull DerbyModTable getParent();

  @Override
  @NotNull ModNamingFamily<? extends DerbyModKey> getParentFamily();

  /**
   * Resolved in two hops, key to table to schema, so the answer depends on the table's own
   * getSchema.
   */
  @Override
  @NotNull
  default DerbyModSchema getSchema() {
    return getTable().getSchema();
  }

  /**
   * Keys hold no nested elements, so the family list is empty and a walk over the model stops at
   * this element.
   */
  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  void setComment(@Nullable String data);
  void setColNames(@NotNull List<String> data);
  /**
   * Wraps the array with Arrays.asList and delegates to the list setter; calling it with no
   * arguments passes an empty list.
   */
  default void setColNames(String... data) {setColNames(Arrays.asList(data));}
  void setPrimary(boolean data);

  /**
   * Absent keys get defaults: the name becomes ModelConsts.NO_NAME, the three name flags and
   * Primary become false, Comment becomes null and ColNames an empty list. For example, a map
   * holding only Name and Primary leaves the key with no column names.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String p_name = _properties.get("Name");
    String p_nameSurrogate = _properties.get("NameSurrogate");
    String p_nameScripted = _properties.get("NameScripted");
    String p_nameQuoted = _properties.get("NameQuoted");
    String p_comment = _properties.get("Comment");
    String p_colNames = _properties.get("ColNames");
    String p_primary = _properties.get("Primary");
    setName(p_name != null ? PropertyConverter.importString(p_name) : ModelConsts.NO_NAME);
    setNameSurrogate(p_nameSurrogate != null ? PropertyConverter.importBoolean(p_nameSurrogate) : false);
    setNameScripted(p_nameScripted != null ? PropertyConverter.importBoolean(p_nameScripted) : false);
    setNameQuoted(p_nameQuoted != null ? PropertyConverter.importBoolean(p_nameQuoted) : false);
    setComment(p_comment != null ? PropertyConverter.importString(p_comment) : null);
    setColNames(p_colNames != null ? PropertyConverter.importListOfString(p_colNames) : Collections.emptyList());
    setPrimary(p_primary != null ? PropertyConverter.importBoolean(p_primary) : false);
  }
}
