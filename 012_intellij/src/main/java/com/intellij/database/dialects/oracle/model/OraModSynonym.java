/*
 * Defines the editable Oracle synonym, a leaf schema object that records the schema, kind and name
 * of the object it points to. It has no child families. Its state is set by the individual setters
 * or in one pass by importProperties, which reads twelve keys from a string map and converts each
 * present value through PropertyConverter.
 */
package com.intellij.database.dialects.oracle.model;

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

public interface OraModSynonym extends OraSynonym, OraModMajorObject, BasicModSynonym
{
  /**
   * The schema is the direct parent, so this forwards to getParent.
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
  ModNamingIdentifyingFamily<? extends OraModSynonym> getParentFamily();

  /**
   * A synonym contributes no child families, so an immutable empty list is returned.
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
   * The three target setters split the referenced object into a schema name and an object name,
   * both nullable, and a kind that must not be null.
   */
  @Override
  void setTargetSchemaName(@Nullable String _v);

  @Override
  void setTargetObjectKind(@NotNull ObjectKind _v);

  @Override
  void setTargetObjectName(@Nullable String _v);

  void setInvalid(boolean _v);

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
    final String p_targetSchemaName = _properties.get("TargetSchemaName");
    final String p_targetObjectKind = _properties.get("TargetObjectKind");
    final String p_targetObjectName = _properties.get("TargetObjectName");
    final String p_invalid = _properties.get("Invalid");

    setObjectId(p_objectId != null ? PropertyConverter.importLong(p_objectId) : Long.MIN_VALUE);
    setName(p_name != null ? PropertyConverter.importString(p_name) : ModelConsts.NO_NAME);
    setNameSurrogate(p_nameSurrogate != null ? PropertyConverter.importBoolean(p_nameSurrogate) : false);
    setNameScripted(p_nameScripted != null ? PropertyConverter.importBoolean(p_nameScripted) : false);
    setNameQuoted(p_nameQuoted != null ? PropertyConverter.importBoolean(p_nameQuoted) : false);
    setComment(p_comment != null ? PropertyConverter.importString(p_comment) : null);
    setCreatedTimestamp(p_createdTimestamp != null ? PropertyConverter.importDate(p_createdTimestamp) : null);
    setModifiedTimestamp(p_modifiedTimestamp != null ? PropertyConverter.importDate(p_modifiedTimestamp) : null);
    setTargetSchemaName(p_targetSchemaName != null ? PropertyConverter.importString(p_targetSchemaName) : null);
    setTargetObjectKind(p_targetObjectKind != null ? PropertyConverter.importObjectKind(p_targetObjectKind) : ObjectKind.NONE);
    setTargetObjectName(p_targetObjectName != null ? PropertyConverter.importString(p_targetObjectName) : null);
    setInvalid(p_invalid != null ? PropertyConverter.importBoolean(p_invalid) : false);
  }
}
