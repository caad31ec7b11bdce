/*
 * Declares an argument element owned by a VertModRoutine, with no child families of its own. Its
 * schema is found through the routine rather than held directly. The default importProperties
 * reads nine keys, using "Position" where other elements use an object id. It sets direction, data
 * type and default expression alongside the shared name and comment fields.
 */
package com.intellij.database.dialects.vertica.model;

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

public interface VertModRoutineArgument extends VertRoutineArgument, VertModArgument {
  /**
   * The owning routine is the parent, since getRoutine forwards to getParent.
   */
  @Override
  default @NotNull VertModRoutine getRoutine() { return getParent(); }
  @Override
  @NotNull VertModRoutine getParent();
  @Override
  @NotNull ModPositioningNamingFamily<? extends VertModRoutineArgument> getParentFamily();

  /**
   * Reaching the schema takes two hops: from argument to routine through getParent, then from
   * routine to schema through the routine's own getSchema.
   */
  @Override
  default @NotNull VertModSchema getSchema() { return getRoutine().getSchema(); }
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
    final String position = _properties.get("Position");
    final String name = _properties.get("Name");
    final String nameSurrogate = _properties.get("NameSurrogate");
    final String nameScripted = _properties.get("NameScripted");
    final String nameQuoted = _properties.get("NameQuoted");
    final String comment = _properties.get("Comment");
    final String argumentDirection = _properties.get("ArgumentDirection");
    final String dataType = _properties.get("DataType");
    final String defaultExpression = _properties.get("DefaultExpression");

    // The conditional has type short because the literal 0 is a constant that fits in short, so
    // setPosition(short) accepts it without a cast. A missing "Position" gives position 0.
    setPosition(position != null ? PropertyConverter.importShort(position) : 0);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    // The two setters marked @NotNull get non-null fallbacks: direction IN and
    // ModelConsts.NO_DATA_TYPE. The nullable comment and default expression stay null when absent.
    setArgumentDirection(argumentDirection != null ? PropertyConverter.importDasArgumentDirection(argumentDirection) : DasArgument.Direction.IN);
    setDataType(dataType != null ? PropertyConverter.importDataType(dataType) : ModelConsts.NO_DATA_TYPE);
    setDefaultExpression(defaultExpression != null ? PropertyConverter.importString(defaultExpression) : null);
  }
}
