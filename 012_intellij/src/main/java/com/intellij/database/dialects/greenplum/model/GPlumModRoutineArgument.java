/*
 * Modifiable argument of a Greenplum routine. It reaches its schema through its routine, going
 * argument to routine to schema, and it has no child families. importProperties fills the
 * position, name flags, comment, direction, data type and default expression from a string map.
 * Missing keys fall back to defaults: position 0, ModelConsts.NO_NAME, direction IN,
 * ModelConsts.NO_DATA_TYPE, and null for the nullable strings.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModRoutineArgument;
import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.database.model.properties.PropertyConverter.*;

public interface GPlumModRoutineArgument extends GPlumRoutineArgument, PgGPlumBaseModRoutineArgument {
  @NotNull
  @Override
  default GPlumModRoutine getRoutine() {
    // The owning routine is the parent, and getSchema below chains through it.
    return getParent();
  }

  @NotNull
  @Override
  GPlumModRoutine getParent();

  @NotNull
  @Override
  ModPositioningNamingFamily<? extends GPlumModRoutineArgument> getParentFamily();

  @NotNull
  @Override
  default GPlumModSchema getSchema() {
    return getRoutine().getSchema();
  }

  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Arguments are leaves, so the family list is always empty.
    return Collections.emptyList();
  }

  void setPosition(short _position);

  void setComment(@Nullable String _comment);

  void setArgumentDirection(@NotNull DasArgument.Direction _argumentDirection);

  void setDataType(@NotNull DataType _dataType);

  void setDefaultExpression(@Nullable String _defaultExpression);

  default void importProperties(@NotNull Map<String, String> _properties) {
    String _prop;
    // Position defaults to 0 when absent, so two arguments imported without this key both end up
    // at position 0.
    setPosition((_prop = _properties.get("Position")) != null ? importShort(_prop)  : 0);
    setName((_prop = _properties.get("Name")) != null ? importString(_prop)  : ModelConsts.NO_NAME);
    setNameSurrogate((_prop = _properties.get("NameSurrogate")) != null ? importBoolean(_prop)  : false);
    setNameScripted((_prop = _properties.get("NameScripted")) != null ? importBoolean(_prop)  : false);
    setNameQuoted((_prop = _properties.get("NameQuoted")) != null ? importBoolean(_prop)  : false);
    setComment((_prop = _properties.get("Comment")) != null ? importString(_prop)  : null);
    // Direction defaults to IN and data type to NO_DATA_TYPE, since both setters are @NotNull and
    // cannot take null.
    setArgumentDirection((_prop = _properties.get("ArgumentDirection")) != null ? importDasArgumentDirection(_prop)  : DasArgument.Direction.IN);
    setDataType((_prop = _properties.get("DataType")) != null ? importDataType(_prop)  : ModelConsts.NO_DATA_TYPE);
    // DefaultExpression stays null when absent, unlike the @NotNull properties above.
    setDefaultExpression((_prop = _properties.get("DefaultExpression")) != null ? importString(_prop)  : null);
  }
}
