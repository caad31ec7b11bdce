/*
 * Describes a modifiable argument of an Oracle routine, positioned and named inside its parent's
 * family. importProperties turns a string map into calls to the setters for position, name flags,
 * comment, direction, data type and default expression. It substitutes a fixed fallback for every
 * missing key, so importing rewrites all of these fields rather than merging with the current
 * ones.
 */
package com.intellij.database.dialects.oracle.model;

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

public interface OraModArgument extends OraArgument, BasicModArgument, BasicModArrangedElement, BasicModNamedElement {
  @Override
  @NotNull
  default OraModRoutine getRoutine() {
    // The routine is the parent itself, declared non-null, so an argument is always reached
    // through the routine that owns it.
    return getParent();
  }

  @Override
  @NotNull
  OraModRoutine getParent();

  /**
   * The parent family both positions and names its members, matching the argument's position
   * together with its name.
   */
  @Override
  @NotNull
  ModPositioningNamingFamily<? extends OraModArgument> getParentFamily();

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
  void setArgumentDirection(@NotNull DasArgument.Direction argumentDirection);

  @Override
  void setDataType(@NotNull DataType dataType);

  @Override
  void setDefaultExpression(@Nullable String defaultExpression);

  @Override
  default void importProperties(@NotNull Map<String, String> p) {
    final String position = p.get("Position");
    final String name = p.get("Name");
    final String nameSurrogate = p.get("NameSurrogate");
    final String nameScripted = p.get("NameScripted");
    final String nameQuoted = p.get("NameQuoted");
    final String comment = p.get("Comment");
    final String argumentDirection = p.get("ArgumentDirection");
    final String dataType = p.get("DataType");
    final String defaultExpression = p.get("DefaultExpression");
    // When "Position" is absent the position becomes 0, and when "ArgumentDirection" is absent the
    // direction becomes IN. For example, a map holding only "Name" yields an IN argument at
    // position 0 with NO_DATA_TYPE and no default expression.
    setPosition(position != null ? PropertyConverter.importShort(position) : (short) 0);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    // Comment and default expression fall back to null, which clears any text set before the
    // import.
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setArgumentDirection(argumentDirection != null ? PropertyConverter.importDasArgumentDirection(argumentDirection) : DasArgument.Direction.IN);
    setDataType(dataType != null ? PropertyConverter.importDataType(dataType) : ModelConsts.NO_DATA_TYPE);
    setDefaultExpression(defaultExpression != null ? PropertyConverter.importString(defaultExpression) : null);
  }
}
