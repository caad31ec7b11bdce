/*
 * Defines the editable form of a Vertica index owned by a table. Table, parent and schema come
 * through the parent link, and no child families are exposed. importProperties sets identity,
 * naming, comment, columns, tokenizer and stemmer from a string map, defaulting each missing key.
 */
package com.intellij.database.dialects.vertica.model;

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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VertModIndex extends VertIndex, BasicModIndex, BasicModIdentifiedElement, BasicModNamedElement {
  /**
   * getTable and getParent return the same object, and getSchema below reads the schema from that
   * table rather than storing it.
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
  ModNamingIdentifyingFamily<? extends VertModIndex> getParentFamily();

  @Override
  @NotNull
  default VertModSchema getSchema() {
    return getTable().getSchema();
  }

  /**
   * Returns an empty list, as an index owns no child families.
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
   * Wraps the array with Arrays.asList and delegates, so the list setter gets a fixed-size view
   * backed by the caller's array.
   */
  @Override
  default void setColNames(String... colNames) {
    setColNames(Arrays.asList(colNames));
  }

  void setTokenizer(@Nullable String tokenizer);

  void setStemmer(@Nullable String stemmer);

  /**
   * Each key is converted only when present. An empty map gives object id Long.MIN_VALUE, name
   * ModelConsts.NO_NAME, all three name flags false, an empty column list, and a null comment,
   * tokenizer and stemmer.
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
    String tokenizer = _properties.get("Tokenizer");
    String stemmer = _properties.get("Stemmer");

    setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setColNames(colNames != null ? PropertyConverter.importListOfString(colNames) : Collections.emptyList());
    setTokenizer(tokenizer != null ? PropertyConverter.importString(tokenizer) : null);
    setStemmer(stemmer != null ? PropertyConverter.importString(stemmer) : null);
  }
}
