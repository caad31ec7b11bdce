/*
 * Defines the editable form of a column inside a Vertica projection. It resolves its projection
 * through the parent link and its schema through that projection, and it owns no child families.
 * importProperties sets position, naming, comment and data type from a string map, with a default
 * for each missing key.
 */
package com.intellij.database.dialects.vertica.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModArrangedElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModTypedElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VertModProjectionColumn extends VertProjectionColumn, BasicModTypedElement, BasicModArrangedElement, BasicModNamedElement {
  /**
   * The projection is the parent itself, and schema lookup climbs from column to projection to
   * table.
   */
  @Override
  @NotNull
  default VertModProjection getProjection() {
    return getParent();
  }

  @Override
  @NotNull
  VertModProjection getParent();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends VertModProjectionColumn> getParentFamily();

  @Override
  @NotNull
  default VertModSchema getSchema() {
    return getProjection().getSchema();
  }

  /**
   * Returns an empty list, as a projection column owns no child families.
   */
  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  void setPosition(short position);

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setDataType(@NotNull DataType dataType);

  /**
   * Unlike the other imports here, this one reads Position and sets no object id. An empty map
   * gives position 0, name ModelConsts.NO_NAME, false name flags, a null comment and
   * ModelConsts.NO_DATA_TYPE.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String position = _properties.get("Position");
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String dataType = _properties.get("DataType");

    setPosition(position != null ? PropertyConverter.importShort(position) : 0);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setDataType(dataType != null ? PropertyConverter.importDataType(dataType) : ModelConsts.NO_DATA_TYPE);
  }
}
