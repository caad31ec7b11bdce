/*
 * Declares a writable synonym element of this dialect's model. A synonym is owned by a schema and
 * points at a target described by a schema name, an object kind and an object name. It holds no
 * child families. Its default importProperties fills every property from a string map, converting
 * present values with PropertyConverter and substituting a default for each missing one.
 */
package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModSynonym;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MsModSynonym extends MsSynonym, MsModSchemaObject, BasicModSynonym {
  @Override
  @NotNull
  default MsModSchema getSchema() {
    // Returns the parent, so the schema and the parent are always the same object.
    return getParent();
  }

  @Override
  @NotNull
  MsModSchema getParent();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends MsModSynonym> getParentFamily();

  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // A synonym has no child elements, so the returned list is empty and immutable.
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String newValue);

  @Override
  void setCreatedTimestamp(@Nullable Date newValue);

  @Override
  void setModifiedTimestamp(@Nullable Date newValue);

  @Override
  void setTargetSchemaName(@Nullable String newValue);

  @Override
  void setTargetObjectKind(@NotNull ObjectKind newValue);

  @Override
  void setTargetObjectName(@Nullable String newValue);

  /**
   * Marks the synonym as invalid; this is the only setter here that does not override one from a
   * parent interface.
   */
  void setInvalid(boolean newValue);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // Every key is looked up first, and the setters then run in a fixed order. A key that is
    // absent or mapped to null yields null and triggers that property's default.
    String _ObjectId = _properties.get("ObjectId");
    String _Name = _properties.get("Name");
    String _NameSurrogate = _properties.get("NameSurrogate");
    String _NameScripted = _properties.get("NameScripted");
    String _NameQuoted = _properties.get("NameQuoted");
    String _Comment = _properties.get("Comment");
    String _CreatedTimestamp = _properties.get("CreatedTimestamp");
    String _ModifiedTimestamp = _properties.get("ModifiedTimestamp");
    String _TargetSchemaName = _properties.get("TargetSchemaName");
    String _TargetObjectKind = _properties.get("TargetObjectKind");
    String _TargetObjectName = _properties.get("TargetObjectName");
    String _Invalid = _properties.get("Invalid");
    // Defaults for missing keys are Long.MIN_VALUE for the object id, ModelConsts.NO_NAME for the
    // name, false for the name flags, and null for the comment and timestamps.
    setObjectId(_ObjectId != null ? PropertyConverter.importLong(_ObjectId) : Long.MIN_VALUE);
    setName(_Name != null ? PropertyConverter.importString(_Name) : ModelConsts.NO_NAME);
    setNameSurrogate(_NameSurrogate != null ? PropertyConverter.importBoolean(_NameSurrogate) : false);
    setNameScripted(_NameScripted != null ? PropertyConverter.importBoolean(_NameScripted) : false);
    setNameQuoted(_NameQuoted != null ? PropertyConverter.importBoolean(_NameQuoted) : false);
    setComment(_Comment != null ? PropertyConverter.importString(_Comment) : null);
    setCreatedTimestamp(_CreatedTimestamp != null ? PropertyConverter.importDate(_CreatedTimestamp) : null);
    setModifiedTimestamp(_ModifiedTimestamp != null ? PropertyConverter.importDate(_ModifiedTimestamp) : null);
    // The target schema name and target object name default to null. The target kind, whose setter
    // requires a non-null value, defaults to ObjectKind.NONE. So a map with only TargetObjectName
    // set yields a null schema name and kind NONE.
    setTargetSchemaName(_TargetSchemaName != null ? PropertyConverter.importString(_TargetSchemaName) : null);
    setTargetObjectKind(_TargetObjectKind != null ? PropertyConverter.importObjectKind(_TargetObjectKind) : ObjectKind.NONE);
    setTargetObjectName(_TargetObjectName != null ? PropertyConverter.importString(_TargetObjectName) : null);
    // An absent Invalid entry leaves the synonym marked valid (false).
    setInvalid(_Invalid != null ? PropertyConverter.importBoolean(_Invalid) : false);
  }
}
