/*
 * Declares the writable sequence element of this dialect's model. The element is owned by a
 * schema, which is its parent, and it holds no child families. Its default importProperties fills
 * the sequence from a map of string properties: each value that is present is converted with
 * PropertyConverter, and each one that is absent gets a fixed default.
 */
package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.DataType;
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

public interface MsModSequence extends MsSequence, MsModSchemaObject {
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
  ModNamingIdentifyingFamily<? extends MsModSequence> getParentFamily();

  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // A sequence owns no child elements, so this returns an empty immutable list that callers
    // cannot add to.
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String newValue);

  @Override
  void setCreatedTimestamp(@Nullable Date newValue);

  @Override
  void setModifiedTimestamp(@Nullable Date newValue);

  void setDataType(@NotNull DataType newValue);

  void setIdentity(@Nullable SequenceIdentity newValue);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // Every value is read before any setter runs. A key that is missing, or mapped to null, gives
    // null here and selects the default in the matching setter call below.
    String _ObjectId = _properties.get("ObjectId");
    String _Name = _properties.get("Name");
    String _NameSurrogate = _properties.get("NameSurrogate");
    String _NameScripted = _properties.get("NameScripted");
    String _NameQuoted = _properties.get("NameQuoted");
    String _Comment = _properties.get("Comment");
    String _CreatedTimestamp = _properties.get("CreatedTimestamp");
    String _ModifiedTimestamp = _properties.get("ModifiedTimestamp");
    String _DataType = _properties.get("DataType");
    String _Identity = _properties.get("Identity");
    // Absent keys get these defaults: Long.MIN_VALUE for the object id, ModelConsts.NO_NAME for
    // the name, false for the three name flags, and null for the comment and both timestamps. For
    // example, a map holding only a Name entry leaves the object id at Long.MIN_VALUE and every
    // flag false.
    setObjectId(_ObjectId != null ? PropertyConverter.importLong(_ObjectId) : Long.MIN_VALUE);
    setName(_Name != null ? PropertyConverter.importString(_Name) : ModelConsts.NO_NAME);
    setNameSurrogate(_NameSurrogate != null ? PropertyConverter.importBoolean(_NameSurrogate) : false);
    setNameScripted(_NameScripted != null ? PropertyConverter.importBoolean(_NameScripted) : false);
    setNameQuoted(_NameQuoted != null ? PropertyConverter.importBoolean(_NameQuoted) : false);
    setComment(_Comment != null ? PropertyConverter.importString(_Comment) : null);
    setCreatedTimestamp(_CreatedTimestamp != null ? PropertyConverter.importDate(_CreatedTimestamp) : null);
    setModifiedTimestamp(_ModifiedTimestamp != null ? PropertyConverter.importDate(_ModifiedTimestamp) : null);
    // setDataType takes no null, so an absent DataType maps to ModelConsts.NO_DATA_TYPE rather
    // than null, while an absent Identity simply becomes null.
    setDataType(_DataType != null ? PropertyConverter.importDataType(_DataType) : ModelConsts.NO_DATA_TYPE);
    setIdentity(_Identity != null ? PropertyConverter.importSequenceIdentity(_Identity) : null);
  }
}
