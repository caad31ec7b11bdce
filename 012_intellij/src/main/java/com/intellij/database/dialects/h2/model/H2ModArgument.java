/*
 * Links an H2 routine argument to its parent routine and, through that routine, to a schema. It
 * reports no child families and can reset all nine of its stored properties from a map of string
 * values. The defaults importProperties falls back on are the same ones listed for ARGUMENT_RSD in
 * H2MetaModel.
 */
package com.intellij.database.dialects.h2.model;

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

public interface H2ModArgument extends H2Argument, BasicModArgument, BasicModArrangedElement, BasicModNamedElement {
  @Override
  default @NotNull H2ModRoutine getRoutine() {
    // getParent is narrowed to H2ModRoutine below, so the routine is simply the parent, with no
    // lookup or cast.
    return getParent();
  }

  @Override
  @NotNull H2ModRoutine getParent();

  @Override
  @NotNull ModPositioningNamingFamily<? extends H2ModArgument> getParentFamily();

  @Override
  default @NotNull H2ModSchema getSchema() {
    // Two hops: argument to routine, then routine to its schema; both results are declared
    // non-null.
    return getRoutine().getSchema();
  }

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // An argument has no child kinds (ARGUMENT_RSD passes null children), so no families are
    // reported.
    return Collections.emptyList();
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

  /**
   * Every key is optional, and an absent or null value resets that property to its default instead
   * of leaving it unchanged. For example, a map holding only Name still sets Position to 0,
   * direction to IN, DataType to NO_DATA_TYPE, Comment and DefaultExpression to null, and all
   * three name flags to false.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String _Position = _properties.get("Position");
    String _Name = _properties.get("Name");
    String _NameSurrogate = _properties.get("NameSurrogate");
    String _NameScripted = _properties.get("NameScripted");
    String _NameQuoted = _properties.get("NameQuoted");
    String _Comment = _properties.get("Comment");
    String _ArgumentDirection = _properties.get("ArgumentDirection");
    String _DataType = _properties.get("DataType");
    String _DefaultExpression = _properties.get("DefaultExpression");
    setPosition(_Position != null ? PropertyConverter.importShort(_Position) : (short)0);
    setName(_Name != null ? PropertyConverter.importString(_Name) : ModelConsts.NO_NAME);
    setNameSurrogate(_NameSurrogate != null ? PropertyConverter.importBoolean(_NameSurrogate) : false);
    setNameScripted(_NameScripted != null ? PropertyConverter.importBoolean(_NameScripted) : false);
    setNameQuoted(_NameQuoted != null ? PropertyConverter.importBoolean(_NameQuoted) : false);
    setComment(_Comment != null ? PropertyConverter.importString(_Comment) : null);
    setArgumentDirection(_ArgumentDirection != null ? PropertyConverter.importDasArgumentDirection(_ArgumentDirection) : DasArgument.Direction.IN);
    setDataType(_DataType != null ? PropertyConverter.importDataType(_DataType) : ModelConsts.NO_DATA_TYPE);
    setDefaultExpression(_DefaultExpression != null ? PropertyConverter.importString(_DefaultExpression) : null);
  }
}
