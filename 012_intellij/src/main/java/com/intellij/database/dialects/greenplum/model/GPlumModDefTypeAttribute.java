/*
 * The modifiable form of one attribute of a GPlumModDefType, with setters for its position,
 * comment and data type. It has no child families, and it reaches its schema through the owning
 * type rather than storing one itself. importProperties restores it from a string map and replaces
 * each missing key with a default.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModDefTypeAttribute;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GPlumModDefTypeAttribute extends GPlumDefTypeAttribute, PgGPlumBaseModDefTypeAttribute {
  @NotNull
  @Override
  default GPlumModDefType getDefType() {
    // The owning type is the parent, so getDefType and getParent always return the same object.
    return getParent();
  }

  @NotNull
  @Override
  GPlumModDefType getParent();

  @NotNull
  @Override
  ModPositioningNamingFamily<? extends GPlumModDefTypeAttribute> getParentFamily();

  @NotNull
  @Override
  default GPlumModSchema getSchema() {
    // The schema is resolved in two hops, attribute to type to schema, so it follows the parent
    // type if that type moves.
    return getDefType().getSchema();
  }

  /**
   * Attributes have no children, so any tree walk stops here.
   */
  @NotNull
  @Override
  default List<? extends @NotNull ModFamily<? extends BasicModElement>> getFamilies() {
    //noinspection unchecked
    return Collections.<ModFamily<BasicModElement>>emptyList();
  }

  @Override
  void setPosition(short position);

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setDataType(@NotNull DataType dataType);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String _position_raw = _properties.get("Position");
    String _name_raw = _properties.get("Name");
    String _nameSurrogate_raw = _properties.get("NameSurrogate");
    String _nameScripted_raw = _properties.get("NameScripted");
    String _nameQuoted_raw = _properties.get("NameQuoted");
    String _comment_raw = _properties.get("Comment");
    String _dataType_raw = _properties.get("DataType");

    // A missing Position becomes 0. A missing DataType becomes ModelConsts.NO_DATA_TYPE rather
    // than null, because setDataType is declared @NotNull. Every setter runs on each import, so an
    // empty map resets all seven properties. For example, the map {"Position":"2"} gives position
    // 2, name NO_NAME and a null comment.
    setPosition(_position_raw != null ? PropertyConverter.importShort(_position_raw) : 0);
    setName(_name_raw != null ? PropertyConverter.importString(_name_raw) : ModelConsts.NO_NAME);
    setNameSurrogate(_nameSurrogate_raw != null ? PropertyConverter.importBoolean(_nameSurrogate_raw) : false);
    setNameScripted(_nameScripted_raw != null ? PropertyConverter.importBoolean(_nameScripted_raw) : false);
    setNameQuoted(_nameQuoted_raw != null ? PropertyConverter.importBoolean(_nameQuoted_raw) : false);
    setComment(_comment_raw != null ? PropertyConverter.importString(_comment_raw) : null);
    setDataType(_dataType_raw != null ? PropertyConverter.importDataType(_dataType_raw) : ModelConsts.NO_DATA_TYPE);
  }
}
