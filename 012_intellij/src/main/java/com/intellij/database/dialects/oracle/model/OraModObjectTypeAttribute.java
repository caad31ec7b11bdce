/*
 * Models one attribute of an Oracle object type, acting both as a variable and as a column-like
 * element. It lives in the position-ordered attribute family of its owning OraModObjectType and
 * has no child families. The schema is reached through the owning object type. importProperties
 * sets position, naming flags, comment, data type and not-null from a string map, and gives each
 * absent key a default.
 */
package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.database.model.ModelConsts.NO_DATA_TYPE;
import static com.intellij.database.model.ModelConsts.NO_NAME;
import static com.intellij.database.model.properties.PropertyConverter.*;

public interface OraModObjectTypeAttribute extends OraModVariable, OraModLikeColumn, OraObjectTypeAttribute {
  @NotNull
  @Override
  OraModObjectType getParent();

  @NotNull
  @Override
  ModPositioningNamingFamily<? extends OraModObjectTypeAttribute> getParentFamily();

  @NotNull
  @Override
  default OraModObjectType getObjectType() {
    return getParent();
  }

  @NotNull
  @Override
  default OraModSchema getSchema() {
    // Two hops: attribute to object type, then the object type's own getSchema, which returns its
    // parent schema.
    return getObjectType().getSchema();
  }

  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Attributes are leaves: the immutable empty list means a walk over getFamilies stops here.
    return Collections.emptyList();
  }

  @Override
  void setPosition(short position);

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setDataType(@NotNull DataType dataType);

  @Override
  void setNotNull(boolean notNull);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String _position = _properties.get("Position");
    String _name = _properties.get("Name");
    String _nameSurrogate = _properties.get("NameSurrogate");
    String _nameScripted = _properties.get("NameScripted");
    String _nameQuoted = _properties.get("NameQuoted");
    String _comment = _properties.get("Comment");
    String _dataType = _properties.get("DataType");
    String _notNull = _properties.get("NotNull");
    // An absent Position yields 0, so importing several attributes without positions leaves them
    // all at 0.
    setPosition(_position != null ? importShort(_position) : 0);
    // A missing Name becomes NO_NAME rather than null, and the three naming flags default to false
    // independently of each other.
    setName(_name != null ? importString(_name) : NO_NAME);
    setNameSurrogate(_nameSurrogate != null ? importBoolean(_nameSurrogate) : false);
    setNameScripted(_nameScripted != null ? importBoolean(_nameScripted) : false);
    setNameQuoted(_nameQuoted != null ? importBoolean(_nameQuoted) : false);
    setComment(_comment != null ? importString(_comment) : null);
    // A missing DataType falls back to NO_DATA_TYPE, keeping the @NotNull contract of setDataType.
    setDataType(_dataType != null ? importDataType(_dataType) : NO_DATA_TYPE);
    setNotNull(_notNull != null ? importBoolean(_notNull) : false);
  }
}
