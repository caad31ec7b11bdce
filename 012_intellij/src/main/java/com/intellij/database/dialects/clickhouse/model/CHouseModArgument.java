/*
 * Gives a routine argument a mutable view: typed access to its parent routine and family, setters
 * for its own properties, and importProperties, which fills every property from a string map.
 * Missing keys fall back to the same defaults that ARGUMENT_R declares in CHouseMetaModel.
 */
package com.intellij.database.dialects.clickhouse.model;

import com.intellij.database.model.DasArgument.Direction;
import com.intellij.database.model.DataType;
import com.intellij.database.model.basic.BasicModArgument;
import com.intellij.database.model.basic.BasicModArrangedElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.database.model.ModelConsts.NO_DATA_TYPE;
import static com.intellij.database.model.ModelConsts.NO_NAME;
import static com.intellij.database.model.properties.PropertyConverter.importBoolean;
import static com.intellij.database.model.properties.PropertyConverter.importDasArgumentDirection;
import static com.intellij.database.model.properties.PropertyConverter.importDataType;
import static com.intellij.database.model.properties.PropertyConverter.importShort;
import static com.intellij.database.model.properties.PropertyConverter.importString;

/**
 * @see CHouseArgument
 */
public interface CHouseModArgument extends CHouseArgument, BasicModArgument, BasicModArrangedElement, BasicModNamedElement {
  /**
   * Mutable counterpart for {@link #getRoutine} from interface {@link CHouseArgument}.
   */
  @Override
  default @NotNull CHouseModRoutine getRoutine() {
    // Covariant narrowing: the routine is always the mutable parent, so both getters return the
    // same object.
    return getParent();
  }

  /**
   * Original mutable parent of an element "Argument" under parent "Routine".
   */
  @Override
  public @NotNull CHouseModRoutine getParent();

  /**
   * Arguments live in a positioning naming family, so a routine orders them by Position as well as
   * by name.
   */
  @Override
  public @NotNull ModPositioningNamingFamily<? extends CHouseModArgument> getParentFamily();

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Arguments have no child families, which is consistent with the null families that ARGUMENT_R
    // declares.
    return Collections.emptyList();
  }

  // Store setters.

  public void setPosition(short position);

  // Object properties setters.

  public void setComment(@Nullable String comment);

  public void setArgumentDirection(@NotNull Direction argumentDirection);

  public void setDataType(@NotNull DataType dataType);

  public void setDefaultExpression(@Nullable String defaultExpression);

  /**
   * Every property is reset on each call, so a key absent from the map overwrites any earlier
   * value with its default. For example, {"Name": "x"} yields position 0, name "x", all name flags
   * false, comment null, direction IN, type NO_DATA_TYPE and no default expression.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // All keys are read before any setter runs, so the map is not consulted again while the
    // setters change the element. A key mapped to null is treated the same as a missing key.
    final String position = _properties.get("Position");
    final String name = _properties.get("Name");
    final String nameSurrogate = _properties.get("NameSurrogate");
    final String nameScripted = _properties.get("NameScripted");
    final String nameQuoted = _properties.get("NameQuoted");
    final String comment = _properties.get("Comment");
    final String argumentDirection = _properties.get("ArgumentDirection");
    final String dataType = _properties.get("DataType");
    final String defaultExpression = _properties.get("DefaultExpression");
    // Only non-null strings reach the converters, and the short literal 0 matches the Position
    // default declared in the meta model.
    setPosition(position != null ? importShort(position) : (short)0);
    setName(name != null ? importString(name) : NO_NAME);
    setNameSurrogate(nameSurrogate != null ? importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? importBoolean(nameQuoted) : false);
    // Comment and DefaultExpression are nullable, so a missing key clears them to null instead of
    // an empty string.
    setComment(comment != null ? importString(comment) : null);
    // Direction falls back to IN, the default declared for ArgumentDirection in ARGUMENT_R.
    setArgumentDirection(argumentDirection != null ? importDasArgumentDirection(argumentDirection) : Direction.IN);
    setDataType(dataType != null ? importDataType(dataType) : NO_DATA_TYPE);
    setDefaultExpression(defaultExpression != null ? importString(defaultExpression) : null);
  }
}
