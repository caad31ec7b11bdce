/*
 * Defines the editable Oracle sequence, a leaf object under a schema with no child families. Its
 * state is set through individual setters or all at once from a property map. importProperties
 * looks up thirteen keys, converts each present value with PropertyConverter and passes it to its
 * setter, and an absent key yields a fixed default.
 */
package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OraModSequence extends OraSequence, OraModMajorObject
{
  /**
   * A sequence's schema is its direct parent, so this only forwards to getParent.
   */
  @Override
  @NotNull
  default OraModSchema getSchema() {
    return getParent();
  }

  @NotNull
  @Override
  OraModSchema getParent();

  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends OraModSequence> getParentFamily();

  /**
   * Returns an immutable empty list, because a sequence contributes no child families.
   */
  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String _v);

  @Override
  void setCreatedTimestamp(@Nullable Date _v);

  @Override
  void setModifiedTimestamp(@Nullable Date _v);

  /**
   * Nullable: the import passes null here when the SequenceIdentity key is absent.
   */
  void setSequenceIdentity(@Nullable SequenceIdentity _v);

  void setBelongsToColumn(boolean _v);

  void setOrdered(boolean _v);

  void setCycled(boolean _v);

  void setCacheSize(int _v);

  /**
   * Every setter is called, so keys missing from the map reset their fields instead of keeping old
   * values. For example, a map with only Name and CacheSize "20" sets those two via the converter.
   * The id becomes Long.MIN_VALUE, the identity and comment become null, and every flag becomes
   * false.
   */
  @Override
  default void importProperties(@NotNull final Map<String, String> _properties) {
    final String p_objectId = _properties.get("ObjectId");
    final String p_name = _properties.get("Name");
    final String p_nameSurrogate = _properties.get("NameSurrogate");
    final String p_nameScripted = _properties.get("NameScripted");
    final String p_nameQuoted = _properties.get("NameQuoted");
    final String p_comment = _properties.get("Comment");
    final String p_createdTimestamp = _properties.get("CreatedTimestamp");
    final String p_modifiedTimestamp = _properties.get("ModifiedTimestamp");
    final String p_sequenceIdentity = _properties.get("SequenceIdentity");
    final String p_belongsToColumn = _properties.get("BelongsToColumn");
    final String p_ordered = _properties.get("Ordered");
    final String p_cycled = _properties.get("Cycled");
    final String p_cacheSize = _properties.get("CacheSize");

    setObjectId(p_objectId != null ? PropertyConverter.importLong(p_objectId) : Long.MIN_VALUE);
    setName(p_name != null ? PropertyConverter.importString(p_name) : ModelConsts.NO_NAME);
    setNameSurrogate(p_nameSurrogate != null ? PropertyConverter.importBoolean(p_nameSurrogate) : false);
    setNameScripted(p_nameScripted != null ? PropertyConverter.importBoolean(p_nameScripted) : false);
    setNameQuoted(p_nameQuoted != null ? PropertyConverter.importBoolean(p_nameQuoted) : false);
    setComment(p_comment != null ? PropertyConverter.importString(p_comment) : null);
    setCreatedTimestamp(p_createdTimestamp != null ? PropertyConverter.importDate(p_createdTimestamp) : null);
    setModifiedTimestamp(p_modifiedTimestamp != null ? PropertyConverter.importDate(p_modifiedTimestamp) : null);
    setSequenceIdentity(p_sequenceIdentity != null ? PropertyConverter.importSequenceIdentity(p_sequenceIdentity) : null);
    setBelongsToColumn(p_belongsToColumn != null ? PropertyConverter.importBoolean(p_belongsToColumn) : false);
    setOrdered(p_ordered != null ? PropertyConverter.importBoolean(p_ordered) : false);
    setCycled(p_cycled != null ? PropertyConverter.importBoolean(p_cycled) : false);
    // CacheSize goes through importInt and falls back to 0, whereas the other numeric field,
    // ObjectId, uses importLong with Long.MIN_VALUE as its fallback.
    setCacheSize(p_cacheSize != null ? PropertyConverter.importInt(p_cacheSize) : 0);
  }
}
