/*
 * Models a modifiable PostgreSQL sequence held directly by a schema, with no child families of its
 * own. getSchema returns the parent. importProperties fills the name, ownership, identity,
 * cycling, cache and type fields from a string map, putting a fixed default in place of every key
 * the map lacks.
 */
package com.intellij.database.dialects.postgres.model;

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

public interface PgModSequence extends PgSequence, PgGPlumBaseModSequence {
  @NotNull
  @Override
  default PgModSchema getSchema() {
    // The parent is the schema itself, with no intermediate element as there is for rules and
    // routine arguments.
    return this.getParent();
  }
  @NotNull
  @Override
  PgModSchema getParent();
  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends PgModSequence> getParentFamily();
  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // A sequence owns no child elements, so this returns the immutable shared empty list.
    return Collections.emptyList();
  }
  @Override
  public void setComment(@Nullable String comment);
  
  @Override
  public void setStateNumber(long stateNumber);
  
  @Override
  public void setOwner(@Nullable String owner);
  
  @Override
  public void setFaceless(boolean faceless);
  
  @Override
  public void setSequenceIdentity(@Nullable SequenceIdentity sequenceIdentity);
  
  @Override
  public void setCycled(boolean cycled);
  
  @Override
  public void setCacheSize(long cacheSize);
  
  /**
   * The data type here is a plain string, not the DataType object used for routine arguments, so
   * import keeps it as imported text.
   */
  @Override
  public void setDataType(@Nullable String dataType);
  
  @Override
  public void setOwnedByColumn(boolean ownedByColumn);
  
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    final String objectId = _properties.get("ObjectId");
    final String  name = _properties.get("Name");
    final String  nameSurrogate = _properties.get("NameSurrogate");
    final String  nameScripted = _properties.get("NameScripted");
    final String  nameQuoted = _properties.get("NameQuoted");
    final String  comment = _properties.get("Comment");
    final String stateNumber = _properties.get("StateNumber");
    final String owner = _properties.get("Owner");
    final String faceless = _properties.get("Faceless");
    final String sequenceIdentity = _properties.get("SequenceIdentity");
    final String cycled = _properties.get("Cycled");
    final String cacheSize = _properties.get("CacheSize");
    final String dataType = _properties.get("DataType");
    final String ownedByColumn = _properties.get("OwnedByColumn");
    // Example: a map holding only Name gives ObjectId Long.MIN_VALUE and state number and cache
    // size 0. Owner, comment, identity and data type are null, and Faceless, Cycled, OwnedByColumn
    // and the three name flags are false.
    setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0L);
    setOwner(owner != null ? PropertyConverter.importString(owner) : null);
    setFaceless(faceless != null ? PropertyConverter.importBoolean(faceless) : false);
    setSequenceIdentity(sequenceIdentity != null ? PropertyConverter.importSequenceIdentity(sequenceIdentity) : null);
    setCycled(cycled != null ? PropertyConverter.importBoolean(cycled) : false);
    // A missing CacheSize gives 0, which cannot be told apart from an explicit 0 once set.
    setCacheSize(cacheSize != null ? PropertyConverter.importLong(cacheSize) : 0L);
    setDataType(dataType != null ? PropertyConverter.importString(dataType) : null);
    setOwnedByColumn(ownedByColumn != null ? PropertyConverter.importBoolean(ownedByColumn) : false);
  }
}
