/*
 * Defines the editable form of a Vertica projection owned by a table. Table, parent and schema
 * come through the parent link, and its columns form the only child family. importProperties sets
 * identity, naming, comment, source text length and the super-projection flag from a string map,
 * defaulting any missing key.
 */
package com.intellij.database.dialects.vertica.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VertModProjection extends VertProjection, VertModSourceAware, BasicModIdentifiedElement, BasicModNamedElement {
  /**
   * getTable and getParent return the same object, and the schema is then read from that table.
   */
  @Override
  @NotNull
  default VertModTable getTable() {
    return getParent();
  }

  @Override
  @NotNull
  VertModTable getParent();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends VertModProjection> getParentFamily();

  @Override
  @NotNull
  default VertModSchema getSchema() {
    return getTable().getSchema();
  }

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends VertModProjectionColumn> getColumns();

  /**
   * The column family is the projection's only child family and is returned as a one-element list.
   * Because getColumns is non-null, that family is listed even when the projection has no columns.
   */
  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.singletonList(getColumns());
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setSourceTextLength(int sourceTextLength);

  void setSuperProjection(boolean superProjection);

  /**
   * Every key has a fallback. An empty map gives object id Long.MIN_VALUE, name
   * ModelConsts.NO_NAME, all name flags false, a null comment, source text length 0 and
   * super-projection false.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String objectId = _properties.get("ObjectId");
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String sourceTextLength = _properties.get("SourceTextLength");
    String superProjection = _properties.get("SuperProjection");

    setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setSourceTextLength(sourceTextLength != null ? PropertyConverter.importInt(sourceTextLength) : 0);
    setSuperProjection(superProjection != null ? PropertyConverter.importBoolean(superProjection) : false);
  }
}
