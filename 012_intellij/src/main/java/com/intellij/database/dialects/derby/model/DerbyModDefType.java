/*
 * Defines the editable model of a Derby type definition held directly by a schema, so its schema
 * is its parent. It declares no child families. importProperties fills the object id, the name,
 * three name flags and the comment from a string map, with a default for each absent key.
 */
package com.intellij.database.dialects.derby.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DerbyModDefType extends DerbyDefType, BasicModIdentifiedElement, BasicModNamedElement {

  @NotNull
  @Override
  DerbyModSchema getParent();

  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends DerbyModDefType> getParentFamily();

  /**
   * There is no intermediate owner here; the constraints and indexes in this package reach the
   * schema through their table instead.
   */
  @NotNull
  @Override
  default DerbyModSchema getSchema() {
    return getParent();
  }

  @Override
  void setComment(@Nullable String comment);

  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  /**
   * Unlike the other Derby elements in this package, this one also carries an object id, read from
   * the ObjectId key.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String _id = _properties.get("ObjectId");
    String _name = _properties.get("Name");
    String _nameSurrogate = _properties.get("NameSurrogate");
    String _nameScripted = _properties.get("NameScripted");
    String _nameQuoted = _properties.get("NameQuoted");
    String _comment = _properties.get("Comment");

    // A missing ObjectId falls back to Long.MIN_VALUE instead of leaving the previous id in place.
    setObjectId((_id != null) ? PropertyConverter.importLong(_id) : Long.MIN_VALUE);
    setName((_name != null) ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
    setNameSurrogate((_nameSurrogate != null) ? PropertyConverter.importBoolean(_nameSurrogate) : false);
    setNameScripted((_nameScripted != null) ? PropertyConverter.importBoolean(_nameScripted) : false);
    setNameQuoted((_nameQuoted != null) ? PropertyConverter.importBoolean(_nameQuoted) : false);
    setComment((_comment != null) ? PropertyConverter.importString(_comment) : null);
  }
}
