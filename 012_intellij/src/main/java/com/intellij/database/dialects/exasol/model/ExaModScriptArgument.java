/*
 * Describes an editable argument of a script in the model. The argument reaches its schema through
 * the script that owns it, declares no child element families, and narrows setters it inherits.
 * Its default importProperties fills every property from a string map keyed by property name, so
 * one call rebuilds the argument's state from stored text. A key that is absent resets its
 * property to a fixed default rather than keeping the earlier value.
 */
package com.intellij.database.dialects.exasol.model;

import com.intellij.database.model.DasArgument;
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

public interface ExaModScriptArgument extends ExaScriptArgument, ExaModArgument {

  @Override
  default @NotNull ExaModScript getScript() {
    return getParent();
  }

  @Override
  @NotNull ExaModScript getParent();

  @Override
  @NotNull ModPositioningNamingFamily<? extends ExaModScriptArgument> getParentFamily();

  @Override
  default @NotNull ExaModSchema getSchema() {
    return getScript().getSchema();
  }

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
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
    setPosition(position != null ? PropertyConverter.importShort(position) : 0);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    // Direction falls back to IN, while the other properties fall back to zero, false, null or a
    // model placeholder.
    setArgumentDirection(argumentDirection != null ? PropertyConverter.importDasArgumentDirection(argumentDirection) : DasArgument.Direction.IN);
    setDataType(dataType != null ? PropertyConverter.importDataType(dataType) : ModelConsts.NO_DATA_TYPE);
    setDefaultExpression(defaultExpression != null ? PropertyConverter.importString(defaultExpression) : null);
  }
}
