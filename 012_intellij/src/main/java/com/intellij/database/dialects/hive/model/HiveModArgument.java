/*
 * Declares the editable side of a Hive routine argument. Its owner is the function it belongs to,
 * and it owns no child element families. It can be filled from a flat map of property names to
 * encoded string values. importProperties applies every known property through the setters, so a
 * key missing from the map resets that property to its default instead of keeping the current
 * value.
 */
package com.intellij.database.dialects.hive.model;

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

public interface HiveModArgument extends HiveArgument, BasicModArgument, BasicModArrangedElement, BasicModNamedElement {
  @NotNull
  @Override
  default HiveModFunctionBase getFunctionBase() {
    // Returns the same object as getParent, already typed as the function base that the parent is
    // declared with.
    return getParent();
  }

  @NotNull
  @Override
  HiveModFunctionBase getParent();

  @NotNull
  @Override
  ModPositioningNamingFamily<? extends HiveModArgument> getParentFamily();

  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Arguments are leaves, so any walk over child families ends at an argument.
    return Collections.emptyList();
  }

  @Override
  void setPosition(short position);

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setDataType(@NotNull DataType type);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String argsPosition = _properties.get("Position");
    String argsName = _properties.get("Name");
    String argsNameSurrogate = _properties.get("NameSurrogate");
    String argsNameScripted = _properties.get("NameScripted");
    String argsNameQuoted = _properties.get("NameQuoted");
    String argsComment = _properties.get("Comment");
    String argsDataType = _properties.get("DataType");
    // Example: a map without "Position" sets position 0; a map with it passes that string to
    // PropertyConverter.importShort.
    setPosition(argsPosition == null ? (short)0 : PropertyConverter.importShort(argsPosition));
    setName(argsName == null ? ModelConsts.NO_NAME : PropertyConverter.importString(argsName));
    setNameSurrogate(argsNameSurrogate == null ? false : PropertyConverter.importBoolean(argsNameSurrogate));
    setNameScripted(argsNameScripted == null ? false : PropertyConverter.importBoolean(argsNameScripted));
    setNameQuoted(argsNameQuoted == null ? false : PropertyConverter.importBoolean(argsNameQuoted));
    // Comment is the only property here whose missing value becomes null; position, name, the
    // three flags and data type fall back to non-null defaults.
    setComment(argsComment == null ? null : PropertyConverter.importString(argsComment));
    setDataType(argsDataType == null ? ModelConsts.NO_DATA_TYPE : PropertyConverter.importDataType(argsDataType));
  }
}
