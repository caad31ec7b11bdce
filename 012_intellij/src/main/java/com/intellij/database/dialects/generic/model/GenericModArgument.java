/*
 * Defines the modifiable view of a routine argument in the generic dialect model. It narrows the
 * parent to an inner routine, declares the setters for the argument's fields, and can fill all of
 * them at once from a string map. importProperties reads each known key, converts present values
 * through PropertyConverter, uses a fixed default for absent ones, and passes every result to its
 * setter. An argument owns no child families, so nothing below it is walked.
 */
package com.intellij.database.dialects.generic.model;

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

public interface GenericModArgument extends GenericArgument, BasicModArgument, BasicModArrangedElement, BasicModNamedElement {
  @NotNull
  @Override
  default GenericModInnerRoutine getInnerRoutine() {
    // The inner routine is the parent itself, so both accessors return the same object, and
    // narrowing the parent type also narrows this result.
    @NotNull GenericModInnerRoutine $result_r = getParent();
    return $result_r;
  }

  @NotNull
  @Override
  GenericModInnerRoutine getParent();

  @NotNull
  @Override
  ModPositioningNamingFamily<? extends GenericModArgument> getParentFamily();

  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // An empty list marks the argument as a leaf: no families of child elements hang under it.
    @NotNull List<? extends ModFamily<? extends BasicModElement>> $result = Collections.emptyList();
    return $result;
  }

  @Override
  void setPosition(short position);

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setArgumentDirection(@NotNull DasArgument.Direction argumentDirection);

  @Override
  void setDataType(@NotNull DataType dataType);

  @Override
  void setDefaultExpression(@Nullable String defaultExpression);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // All nine keys are read first. A key missing from the map yields null here, and that null
    // selects the default below.
    String PROPERTY_Position = _properties.get("Position");
    String PROPERTY_Name = _properties.get("Name");
    String PROPERTY_NameSurrogate = _properties.get("NameSurrogate");
    String PROPERTY_NameScripted = _properties.get("NameScripted");
    String PROPERTY_NameQuoted = _properties.get("NameQuoted");
    String PROPERTY_Comment = _properties.get("Comment");
    String PROPERTY_ArgumentDirection = _properties.get("ArgumentDirection");
    String PROPERTY_DataType = _properties.get("DataType");
    String PROPERTY_DefaultExpression = _properties.get("DefaultExpression");

    // Every setter runs on each call, so a partial map resets the omitted fields instead of
    // keeping their old values. For example, a map holding only "Name" leaves position 0,
    // direction IN, no data type marker, and no comment or default expression.
    this.setPosition(PROPERTY_Position != null ? PropertyConverter.importShort(PROPERTY_Position) : ((short)0));
    this.setName(PROPERTY_Name != null ? PropertyConverter.importString(PROPERTY_Name) : (ModelConsts.NO_NAME));
    this.setNameSurrogate(PROPERTY_NameSurrogate != null ? PropertyConverter.importBoolean(PROPERTY_NameSurrogate) : (false));
    this.setNameScripted(PROPERTY_NameScripted != null ? PropertyConverter.importBoolean(PROPERTY_NameScripted) : (false));
    this.setNameQuoted(PROPERTY_NameQuoted != null ? PropertyConverter.importBoolean(PROPERTY_NameQuoted) : (false));
    this.setComment(PROPERTY_Comment != null ? PropertyConverter.importString(PROPERTY_Comment) : ((String)null));
    this.setArgumentDirection(PROPERTY_ArgumentDirection != null ? PropertyConverter.importDasArgumentDirection(PROPERTY_ArgumentDirection) : (DasArgument.Direction.IN));
    this.setDataType(PROPERTY_DataType != null ? PropertyConverter.importDataType(PROPERTY_DataType) : (ModelConsts.NO_DATA_TYPE));
    this.setDefaultExpression(PROPERTY_DefaultExpression != null ? PropertyConverter.importString(PROPERTY_DefaultExpression) : ((String)null));
  }

}
