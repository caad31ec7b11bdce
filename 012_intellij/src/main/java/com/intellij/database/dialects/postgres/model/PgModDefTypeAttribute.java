/*
 * Mutable model interface for one attribute of a defined type. It has no child collections. It
 * reaches its defined type and schema by walking up the parent chain. importProperties overwrites
 * position, naming flags, comment and data type from a string map, with a default for each absent
 * key.
 */
package com.intellij.database.dialects.postgres.model;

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

public interface PgModDefTypeAttribute extends PgDefTypeAttribute, PgGPlumBaseModDefTypeAttribute {

  /**
   * The defined type is simply the parent element.
   */
  @Override
  @NotNull
  default PgModDefType getDefType() {
    return getParent();
  }

  @NotNull
  @Override
  PgModDefType getParent();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends @NotNull PgModDefTypeAttribute> getParentFamily();

  /**
   * Goes two levels up: the attribute's parent is the defined type, whose getSchema in turn
   * returns its own parent.
   */
  @Override
  @NotNull
  default PgModSchema getSchema() {
    return getDefType().getSchema();
  }

  /**
   * Attributes are leaves, so the family list is always empty.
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
   * Unlike the defined type, no ObjectId or StateNumber is read here; only these seven keys are
   * imported.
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
    // The literal 0 fits in a short, so the conditional has type short and matches setPosition
    // without a cast; an absent Position yields 0.
    setPosition(position != null ? PropertyConverter.importShort(position) : 0);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    // An absent DataType key falls back to ModelConsts.NO_DATA_TYPE rather than null, keeping the
    // @NotNull contract of setDataType.
    setDataType(dataType != null ? PropertyConverter.importDataType(dataType) : ModelConsts.NO_DATA_TYPE);
  }
}
