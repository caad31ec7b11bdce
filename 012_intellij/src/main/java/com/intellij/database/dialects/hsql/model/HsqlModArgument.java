/*
 * Mutable HSQL model view of a routine argument: it finds its owning routine and schema through
 * the parent chain, declares the setters the model fills, and rebuilds every stored property from
 * a flat string map. importProperties reads nine keys and converts each present value through
 * PropertyConverter. For each absent key it passes a fixed default instead, so every setter runs
 * on every import whatever the map holds.
 */
package com.intellij.database.dialects.hsql.model;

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

/**
 * Represents a routine's argument.
 */
public interface HsqlModArgument extends HsqlArgument,
  BasicModArgument,
  BasicModArrangedElement,
  BasicModNamedElement
{
  @Override
  default @NotNull HsqlModRoutine getRoutine() {
    // The routine is the parent itself, so getRoutine and getParent return the same object.
    return getParent();
  }

  @Override
  @NotNull HsqlModRoutine getParent();

  @Override
  @NotNull ModPositioningNamingFamily<? extends HsqlModArgument> getParentFamily();

  @Override
  default @NotNull HsqlModSchema getSchema() {
    // The schema is reached in two hops, argument to routine to schema, and is computed on each
    // call from the routine's current schema.
    return getRoutine().getSchema();
  }

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Arguments own no child families, so a model walk goes no deeper than this element.
    return Collections.emptyList();
  }

  @Override
  void setPosition(short position);

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setArgumentDirection(@NotNull DasArgument.Direction direction);

  @Override
  void setDataType(@NotNull DataType dataType);

  @Override
  void setDefaultExpression(@Nullable String defaultExpression);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String position = _properties.get("Position");
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String argumentDirection = _properties.get("ArgumentDirection");
    String dataType = _properties.get("DataType");
    String defaultExpression = _properties.get("DefaultExpression");
    // Absent keys fall back to defaults rather than keeping earlier values: an empty map, for
    // example, yields position 0, NO_NAME, all three name flags false, a null comment, direction
    // IN, NO_DATA_TYPE and a null default expression.
    setPosition(position != null ? PropertyConverter.importShort(position) : (short)0);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setArgumentDirection(argumentDirection != null ? PropertyConverter.importDasArgumentDirection(argumentDirection) : DasArgument.Direction.IN);
    setDataType(dataType != null ? PropertyConverter.importDataType(dataType) : ModelConsts.NO_DATA_TYPE);
    setDefaultExpression(defaultExpression != null ? PropertyConverter.importString(defaultExpression) : null);
  }
}
