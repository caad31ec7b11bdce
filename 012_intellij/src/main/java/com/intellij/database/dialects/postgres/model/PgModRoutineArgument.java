/*
 * Models a modifiable argument of a PostgreSQL routine, narrowing the inherited accessors to
 * modifiable types and filling its fields from a string map. Navigation runs upward only:
 * getRoutine returns the parent, and getSchema goes from argument to routine to that routine's
 * schema. The argument owns no child families. importProperties writes each field through its
 * setter and picks a fixed default for any key the map lacks.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModRoutineArgument;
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

public interface PgModRoutineArgument extends PgRoutineArgument, PgGPlumBaseModRoutineArgument {
  @NotNull
  @Override
  default PgModRoutine getRoutine() {
    // Alias for getParent, so the routine and the parent are always the same object.
    return this.getParent();
  }
  @NotNull
  @Override
  PgModRoutine getParent();
  @NotNull
  @Override
  ModPositioningNamingFamily<? extends PgModRoutineArgument> getParentFamily();
  @NotNull
  @Override
  default PgModSchema getSchema() {
    // No schema is held here; the answer is whatever the parent routine reports.
    return this.getRoutine().getSchema();
  }
  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Arguments hold no child elements, so this returns the immutable shared empty list and
    // callers must not add to it.
    return Collections.emptyList();
  }
  @Override
  public void setPosition(short position);
  
  @Override
  public void setComment(@Nullable String comment);
  
  @Override
  public void setArgumentDirection(@NotNull DasArgument.Direction argumentDirection);
  
  @Override
  public void setDataType(@NotNull DataType dataType);
  
  @Override
  public void setDefaultExpression(@Nullable String defaultExpression);
  
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // Each key is looked up once. A missing key yields null, which the setter calls below replace
    // with a default.
    final String position = _properties.get("Position");
    final String  name = _properties.get("Name");
    final String  nameSurrogate = _properties.get("NameSurrogate");
    final String  nameScripted = _properties.get("NameScripted");
    final String  nameQuoted = _properties.get("NameQuoted");
    final String  comment = _properties.get("Comment");
    final String argumentDirection = _properties.get("ArgumentDirection");
    final String dataType = _properties.get("DataType");
    final String defaultExpression = _properties.get("DefaultExpression");
    // For a map holding only Name, the calls below set position 0, all three name flags false,
    // comment null, direction IN, data type NO_DATA_TYPE and default expression null; only the
    // name comes from the map.
    setPosition(position != null ? PropertyConverter.importShort(position) : (short) 0);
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
