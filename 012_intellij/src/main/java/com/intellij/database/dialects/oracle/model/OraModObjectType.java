/*
 * Describes an Oracle object type in the editable model. Its parent is a schema, and it owns three
 * child families: a singleton body family, a position-ordered attribute family and a named routine
 * family. getFamilies returns those three in a fixed order. The attribute, body and routine
 * interfaces reach their schema through this type's getSchema, so the schema link is resolved in
 * one place. importProperties calls every setter from a flat string map keyed by property name,
 * with a fixed default for each absent key, so one import overwrites every imported property
 * rather than patching only the keys present.
 */
package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.families.ModSingletonFamily;
import com.intellij.database.model.properties.SourceError;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.database.model.ModelConsts.NO_NAME;
import static com.intellij.database.model.properties.PropertyConverter.*;

public interface OraModObjectType extends OraModModule, OraObjectType {
  @Override
  @NotNull
  default OraModSchema getSchema() {
    // The schema is the direct parent, so no lookup beyond getParent is needed.
    return getParent();
  }

  @NotNull
  @Override
  OraModSchema getParent();

  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends OraModObjectType> getParentFamily();

  @NotNull
  @Override
  ModSingletonFamily<? extends OraModObjectTypeBody> getBodies();

  @NotNull
  @Override
  ModPositioningNamingFamily<? extends OraModObjectTypeAttribute> getAttributes();

  @NotNull
  @Override
  ModNamingFamily<? extends OraModObjectTypeRoutine> getRoutines();

  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // The order is always bodies, attributes, routines. Arrays.asList returns a fixed-size view,
    // so callers cannot add or remove families through the returned list.
    return Arrays.asList(getBodies(), getAttributes(), getRoutines());
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setSourceTextLength(int sourceTextLength);

  @Override
  void setErrors(@NotNull List<SourceError> errors);
  /**
   * Wraps the varargs array into a list backed by that array and delegates to the list setter.
   * Calling setErrors() with no arguments stores an empty list, not null.
   */
  @Override
  default void setErrors(SourceError... errors) { setErrors(Arrays.asList(errors)); }

  @Override
  void setInvalid(boolean invalid);

  @Override
  void setObfuscated(boolean obfuscated);

  @Override
  void setDependsOnIds(@NotNull Set<Long> dependsOnIds);

  @Override
  void setCreatedTimestamp(@Nullable Date createdTimestamp);

  @Override
  void setModifiedTimestamp(@Nullable Date modifiedTimestamp);

  void setSuperSchemaName(@Nullable String superSchemaName);

  void setSuperObjectName(@Nullable String superObjectName);

  void setIncomplete(boolean incomplete);

  void setFinal(boolean isFinal);

  void setInstantiable(boolean instantiable);

  /**
   * Every key is looked up even when absent. A key mapped to null is treated like a missing key,
   * because Map.get returns null in both cases.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String _objectId = _properties.get("ObjectId");
    String _name = _properties.get("Name");
    String _nameSurrogate = _properties.get("NameSurrogate");
    String _nameScripted = _properties.get("NameScripted");
    String _nameQuoted = _properties.get("NameQuoted");
    String _comment = _properties.get("Comment");
    String _sourceTextLength = _properties.get("SourceTextLength");
    String _invalid = _properties.get("Invalid");
    String _obfuscated = _properties.get("Obfuscated");
    String _dependsOnIds = _properties.get("DependsOnIds");
    String _createdTimestamp = _properties.get("CreatedTimestamp");
    String _modifiedTimestamp = _properties.get("ModifiedTimestamp");
    String _superSchemaName = _properties.get("SuperSchemaName");
    String _superObjectName = _properties.get("SuperObjectName");
    String _incomplete = _properties.get("Incomplete");
    String _isFinal = _properties.get("Final");
    String _instantiable = _properties.get("Instantiable");
    // A missing ObjectId falls back to Long.MIN_VALUE, not zero. For example, a map holding only
    // Name gives that name, Long.MIN_VALUE as the id, null comment and timestamps, an empty
    // dependency set, 0 length and false for every flag.
    setObjectId(_objectId != null ? importLong(_objectId) : Long.MIN_VALUE);
    setName(_name != null ? importString(_name) : NO_NAME);
    setNameSurrogate(_nameSurrogate != null ? importBoolean(_nameSurrogate) : false);
    setNameScripted(_nameScripted != null ? importBoolean(_nameScripted) : false);
    setNameQuoted(_nameQuoted != null ? importBoolean(_nameQuoted) : false);
    setComment(_comment != null ? importString(_comment) : null);
    setSourceTextLength(_sourceTextLength != null ? importInt(_sourceTextLength) : 0);
    setInvalid(_invalid != null ? importBoolean(_invalid) : false);
    setObfuscated(_obfuscated != null ? importBoolean(_obfuscated) : false);
    // An absent dependency list becomes an empty set, never null, which keeps to the @NotNull
    // contract of setDependsOnIds.
    setDependsOnIds(_dependsOnIds != null ? importSetOfLong(_dependsOnIds) : Collections.emptySet());
    setCreatedTimestamp(_createdTimestamp != null ? importDate(_createdTimestamp) : null);
    setModifiedTimestamp(_modifiedTimestamp != null ? importDate(_modifiedTimestamp) : null);
    setSuperSchemaName(_superSchemaName != null ? importString(_superSchemaName) : null);
    setSuperObjectName(_superObjectName != null ? importString(_superObjectName) : null);
    setIncomplete(_incomplete != null ? importBoolean(_incomplete) : false);
    // The lookup string "Final", not the local variable name _isFinal, must match the key in the
    // map.
    setFinal(_isFinal != null ? importBoolean(_isFinal) : false);
    setInstantiable(_instantiable != null ? importBoolean(_instantiable) : false);
  }
}
