/*
 * Defines the editable model of a Derby routine argument: it ties the argument to its owning
 * routine, derives the schema through that routine, and reports no child families. Its default
 * importProperties fills every property from a string map. Each value that is present is converted
 * with PropertyConverter, and each absent key falls back to a fixed default, so an import
 * overwrites all nine properties instead of merging with earlier values.
 */
package com.intellij.database.dialects.derby.model;

import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModArgument;
import com.intellij.database.model.basic.BasicModArrangedElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DerbyModArgument extends DerbyArgument, BasicModArgument, BasicModArrangedElement, BasicModNamedElement {

  /**
   * The routine is the parent itself, so the two getters always return the same object.
   */
  @NotNull
  @Override
  default DerbyModRoutine getRoutine() {
    return getParent();
  }

  @Override
  void setPosition(short position);

  @NotNull
  @Override
  DerbyModRoutine getParent();

  @NotNull
  @Override
  ModPositioningNamingFamily<? extends DerbyModArgument> getParentFamily();

  /**
   * Walks up two levels, from argument to routine to schema, and relies on getParent being
   * non-null as annotated.
   */
  @NotNull
  @Override
  default DerbyModSchema getSchema() {
    return getRoutine().getSchema();
  }

  @Override
  void setComment(@Nullable String comment);

  /**
   * An argument owns no child elements, so the family list is always empty.
   */
  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  void setArgumentDirection(@NotNull DasArgument.Direction argumentDirection);

  @Override
  void setDataType(@NotNull DataType dataType);

  @Override
  void setDefaultExpression(@Nullable String defaultExpression);

  /**
   * Reads every key first, then calls each setter exactly once in a fixed order, starting with
   * position. Example: a map holding only Name=x yields position 0, name x, all three name flags
   * false, a null comment, direction IN, NO_DATA_TYPE and a null default expression.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String _position = _properties.get("Position");
    String _name = _properties.get("Name");
    String _nameSurrogate = _properties.get("NameSurrogate");
    String _nameScripted = _properties.get("NameScripted");
    String _nameQuoted = _properties.get("NameQuoted");
    String _comment = _properties.get("Comment");
    String _direction = _properties.get("ArgumentDirection");
    String _dataType = _properties.get("DataType");
    String _defaultExpression = _properties.get("DefaultExpression");
    setPosition((_position != null) ? PropertyConverter.importShort(_position) : 0);
    setName((_name != null) ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
    setNameSurrogate((_nameSurrogate != null) ? PropertyConverter.importBoolean(_nameSurrogate) : false);
    setNameScripted((_nameScripted != null) ? PropertyConverter.importBoolean(_nameScripted) : false);
    setNameQuoted((_nameQuoted != null) ? PropertyConverter.importBoolean(_nameQuoted) : false);
    setComment((_comment != null) ? PropertyConverter.importString(_comment) : null);
    // A missing ArgumentDirection key yields IN rather than null, which keeps the @NotNull
    // contract of setArgumentDirection; the data type below is handled the same way with
    // NO_DATA_TYPE.
    setArgumentDirection((_direction != null) ? PropertyConverter.importDasArgumentDirection(_direction) : DasArgument.Direction.IN);
    setDataType((_dataType != null) ? PropertyConverter.importDataType(_dataType) : ModelConsts.NO_DATA_TYPE);
    setDefaultExpression((_defaultExpression != null) ? PropertyConverter.importString(_defaultExpression) : null);
  }
}
