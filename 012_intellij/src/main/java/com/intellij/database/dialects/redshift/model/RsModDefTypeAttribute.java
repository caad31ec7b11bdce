/*
 * Describes an editable attribute of a user-defined type, a leaf placed by position inside its
 * type's attribute family. It reaches its schema through the owning type and reports no child
 * families. importProperties fills position, naming, comment and data type from a string map.
 */
package com.intellij.database.dialects.redshift.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseModDefTypeAttribute;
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

public interface RsModDefTypeAttribute extends RsDefTypeAttribute, PgBaseModDefTypeAttribute {
  @Override
  @NotNull
  RsModDefType getParent();

  @Override
  @NotNull
  default RsModDefType getDefType() {
    return getParent();
  }

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends RsModDefTypeAttribute> getParentFamily();

  /**
   * The schema is two levels up, from attribute to type via getParent and then from type to
   * schema. The result therefore follows the owning type rather than being stored here.
   */
  @Override
  @NotNull
  default RsModSchema getSchema() {
    return getDefType().getSchema();
  }

  /**
   * Attributes have no children, so generic traversal stops here; the empty list is immutable.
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

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String position = _properties.get("Position");
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String dataType = _properties.get("DataType");
    setPosition(position != null ? PropertyConverter.importShort(position) : (short)0);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setDataType(dataType != null ? PropertyConverter.importDataType(dataType) : ModelConsts.NO_DATA_TYPE);
  }
}
