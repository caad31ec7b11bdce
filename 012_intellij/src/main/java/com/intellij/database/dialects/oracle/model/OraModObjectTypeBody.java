/*
 * Models the body of an Oracle object type, held in its parent's singleton body family and holding
 * no children of its own. importProperties imports only source-level state: object id, source text
 * length, validity and the other flags, dependencies and timestamps. Unlike the object type's
 * import, it reads no Name or Comment keys and never calls setName or setComment. As a result, an
 * import leaves the body's name and comment as they were. Errors are not imported and are set only
 * through setErrors.
 */
package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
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

import static com.intellij.database.model.properties.PropertyConverter.*;

public interface OraModObjectTypeBody extends OraModBody, OraObjectTypeBody {
  @NotNull
  @Override
  OraModObjectType getParent();

  @Override
  @NotNull
  ModSingletonFamily<? extends OraModObjectTypeBody> getParentFamily();

  @NotNull
  @Override
  default OraModObjectType getObjectType() {
    return getParent();
  }

  @NotNull
  @Override
  default OraModSchema getSchema() {
    // Resolves the schema through the owning object type, whose parent is the schema.
    return getObjectType().getSchema();
  }

  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // A body has no child families. The immutable empty list ends any walk over getFamilies at the
    // body.
    return Collections.emptyList();
  }

  @Override
  void setSourceTextLength(int sourceTextLength);

  @Override
  void setErrors(@NotNull List<SourceError> errors);
  @Override
  default void setErrors(SourceError... errors) {
    // Arrays.asList gives a fixed-size list backed by the passed array. An empty call stores an
    // empty list.
    setErrors(Arrays.asList(errors));
  }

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

  @Override
  void setComment(@Nullable String comment);

  /**
   * Reads exactly seven keys. Keys such as Name or Errors are ignored even if the map holds them.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String _objectId = _properties.get("ObjectId");
    String _sourceTextLength = _properties.get("SourceTextLength");
    String _invalid = _properties.get("Invalid");
    String _obfuscated = _properties.get("Obfuscated");
    String _dependsOnIds = _properties.get("DependsOnIds");
    String _createdTimestamp = _properties.get("CreatedTimestamp");
    String _modifiedTimestamp = _properties.get("ModifiedTimestamp");
    // Uses the same Long.MIN_VALUE fallback as the object type's import, so a body and its type
    // imported without ids both end up with Long.MIN_VALUE.
    setObjectId(_objectId != null ? importLong(_objectId) : Long.MIN_VALUE);
    setSourceTextLength(_sourceTextLength != null ? importInt(_sourceTextLength) : 0);
    setInvalid(_invalid != null ? importBoolean(_invalid) : false);
    setObfuscated(_obfuscated != null ? importBoolean(_obfuscated) : false);
    // An absent DependsOnIds yields an empty set, never null. For example, an empty map gives
    // Long.MIN_VALUE, 0, false, false, an empty set and two null timestamps.
    setDependsOnIds(_dependsOnIds != null ? importSetOfLong(_dependsOnIds) : Collections.emptySet());
    setCreatedTimestamp(_createdTimestamp != null ? importDate(_createdTimestamp) : null);
    setModifiedTimestamp(_modifiedTimestamp != null ? importDate(_modifiedTimestamp) : null);
  }
}
