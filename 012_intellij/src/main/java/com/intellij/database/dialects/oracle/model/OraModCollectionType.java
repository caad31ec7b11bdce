package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModMajorObject;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.OraCollectionTypeKind;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Date;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Modifiable OraCollectionType.
 */
public interface OraModCollectionType extends OraCollectionType, OraModCollectionTypeBase, BasicModNamedElement, BasicModIdentifiedElement, BasicModMajorObject {
  /**
   * The parent of a collection type is always a schema; getSchema returns it directly.
   */
  @Override
  @NotNull OraModSchema getParent();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends OraModCollectionType> getParentFamily();

  /**
   * The schema is the direct parent, so no walk up the tree is needed.
   */
  @Override
  default @NotNull OraModSchema getSchema() {
    return getParent();
  }

  void setComment(@Nullable String comment);

  void setCreatedTimestamp(@Nullable Date createdTimestamp);

  void setElementType(@NotNull DataType elementType);

  void setModifiedTimestamp(@Nullable Date modifiedTimestamp);

  void setObjectId(long objectId);

  void setTypeKind(@Nullable OraCollectionTypeKind typeKind);

  void setUpperBound(int upperBound);


  /**
   * An absent or null entry resets the property to its default, so a partial map replaces the
   * current values.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> properties) {
    String _comment = properties.get("Comment");
    String _createdTimestamp = properties.get("CreatedTimestamp");
    String _elementType = properties.get("ElementType");
    String _modifiedTimestamp = properties.get("ModifiedTimestamp");
    String _name = properties.get("Name");
    String _nameQuoted = properties.get("NameQuoted");
    String _nameScripted = properties.get("NameScripted");
    String _nameSurrogate = properties.get("NameSurrogate");
    String _objectId = properties.get("ObjectId");
    String _typeKind = properties.get("TypeKind");
    String _upperBound = properties.get("UpperBound");
    setComment(_comment != null ? PropertyConverter.importString(_comment) : null);
    setCreatedTimestamp(_createdTimestamp != null ? PropertyConverter.importDate(_createdTimestamp) : null);
    // setElementType takes no null, so a missing element type becomes ModelConsts.NO_DATA_TYPE.
    setElementType(_elementType != null ? PropertyConverter.importDataType(_elementType) : ModelConsts.NO_DATA_TYPE);
    setModifiedTimestamp(_modifiedTimestamp != null ? PropertyConverter.importDate(_modifiedTimestamp) : null);
    setName(_name != null ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
    setNameQuoted(_nameQuoted != null ? PropertyConverter.importBoolean(_nameQuoted) : false);
    setNameScripted(_nameScripted != null ? PropertyConverter.importBoolean(_nameScripted) : false);
    setNameSurrogate(_nameSurrogate != null ? PropertyConverter.importBoolean(_nameSurrogate) : false);
    // A missing object id becomes Long.MIN_VALUE, which keeps it apart from an id of 0.
    setObjectId(_objectId != null ? PropertyConverter.importLong(_objectId) : Long.MIN_VALUE);
    // A missing type kind stays null rather than taking a default enum value.
    setTypeKind(_typeKind != null ? PropertyConverter.importOraCollectionTypeKind(_typeKind) : null);
    // A missing upper bound becomes 0, the same as a stored 0.
    setUpperBound(_upperBound != null ? PropertyConverter.importInt(_upperBound) : 0);
  }
}
