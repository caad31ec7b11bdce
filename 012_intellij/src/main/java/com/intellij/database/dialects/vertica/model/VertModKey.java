/*
 * Defines the editable form of a Vertica key constraint attached to a table, built the same way as
 * the index model. Table, parent and schema are resolved through the parent link, and no child
 * families are exposed. importProperties sets every property from a string map, with a fallback
 * for each missing key.
 */
package com.intellij.database.dialects.vertica.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModKey;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VertModKey extends VertKey, VertModConstraint, BasicModKey {
  /**
   * Table and parent are the same object, and the schema is then read from that table rather than
   * stored on the key.
   */
  @Override
  @NotNull
  default VertModTable getTable() {
    return getParent();
  }

  @Override
  @NotNull
  VertModTable getParent();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends VertModKey> getParentFamily();

  @Override
  @NotNull
  default VertModSchema getSchema() {
    return getTable().getSchema();
  }

  /**
   * Returns an empty list, as a key owns no child families.
   */
  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setColNames(@NotNull List<String> colNames);

  /**
   * Delegates through Arrays.asList, so the list setter receives a fixed-size view of the given
   * array.
   */
  @Override
  default void setColNames(String... colNames) {
    setColNames(Arrays.asList(colNames));
  }

  @Override
  void setPrimary(boolean primary);

  /**
   * Missing keys get defaults rather than errors. An empty map sets object id Long.MIN_VALUE, name
   * ModelConsts.NO_NAME, all name flags and Primary false, a null comment and an empty column
   * list.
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
    String primary = _properties.get("Primary");

    setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setColNames(colNames != null ? PropertyConverter.importListOfString(colNames) : Collections.emptyList());
    setPrimary(primary != null ? PropertyConverter.importBoolean(primary) : false);
  }
}
