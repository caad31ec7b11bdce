/*
 * Models a Greenplum sequence in an editable form. It ties the sequence to its editable schema
 * parent and reports no child families. It declares setters for identity, cycling, cache size,
 * data type and column ownership, and fills every property from a map of property names to text
 * values in importProperties.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModSequence;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @see GPlumSequence
 */
public interface GPlumModSequence extends GPlumSequence, PgGPlumBaseModSequence {
  /**
   * A sequence's schema is its direct parent, so both getters return the same object.
   */
  @NotNull
  @Override
  default GPlumModSchema getSchema() {
    return getParent();
  }

  @NotNull
  @Override
  GPlumModSchema getParent();

  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends GPlumModSequence> getParentFamily();

  /**
   * A sequence owns no child elements, so generic traversal ends here; Collections.emptyList is
   * immutable and shared across calls.
   */
  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String str);
  @Override
  void setStateNumber(long stateNumber);
  @Override
  void setOwner(@Nullable String str);
  @Override
  void setFaceless(boolean faceless);
  @Override
  void setSequenceIdentity(@Nullable SequenceIdentity sequenceIdentity);
  @Override
  void setCycled(boolean cycled);
  @Override
  void setCacheSize(long cacheSize);
  @Override
  void setDataType(@Nullable String dataType);
  @Override
  void setOwnedByColumn(boolean ownedByColumn);

  /**
   * Reads fourteen keys and calls one setter per key, using a default when a key is absent or
   * null: Long.MIN_VALUE for ObjectId, ModelConsts.NO_NAME for Name, 0 for StateNumber and
   * CacheSize, null for Comment, Owner, SequenceIdentity and DataType, and false for the five
   * booleans. Keys outside these fourteen are ignored.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> values) {
    String objectId = values.get("ObjectId");
    String name = values.get("Name");
    String nameSurrogate = values.get("NameSurrogate");
    String nameScripted = values.get("NameScripted");
    String nameQuoted = values.get("NameQuoted");
    String comment = values.get("Comment");
    String stateNumber = values.get("StateNumber");
    String owner = values.get("Owner");
    String faceless = values.get("Faceless");
    String sequenceIdentity = values.get("SequenceIdentity");
    String cycled = values.get("Cycled");
    String cacheSize = values.get("CacheSize");
    String dataType = values.get("DataType");
    String ownedByColumn = values.get("OwnedByColumn");

    setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0L);
    setOwner(owner != null ? PropertyConverter.importString(owner) : null);
    setFaceless(faceless != null ? PropertyConverter.importBoolean(faceless) : false);
    // SequenceIdentity text has its own converter. When the key is missing, the identity is set to
    // null rather than kept, and a missing CacheSize likewise resets to 0.
    setSequenceIdentity(sequenceIdentity != null ? PropertyConverter.importSequenceIdentity(sequenceIdentity) : null);
    setCycled(cycled != null ? PropertyConverter.importBoolean(cycled) : false);
    setCacheSize(cacheSize != null ? PropertyConverter.importLong(cacheSize) : 0L);
    setDataType(dataType != null ? PropertyConverter.importString(dataType) : null);
    setOwnedByColumn(ownedByColumn != null ? PropertyConverter.importBoolean(ownedByColumn) : false);
  }
}
