/*
 * Models an editable argument of an Exasol routine, reached from its routine and, through that
 * routine, from its schema. Arguments belong to a positioning naming family, so each carries a
 * position as well as a name, and they have no children of their own. importProperties rebuilds
 * the position, naming flags, comment, direction, data type and default expression from a string
 * map, substituting defaults for missing entries.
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

public interface ExaModRoutineArgument extends ExaRoutineArgument, ExaModArgument {


  @Override 
  default @NotNull ExaModRoutine getRoutine() {
    return getParent();
  }

  @Override 
  default @NotNull ExaModSchema getSchema() {
    // The schema is taken from the owning routine, so an argument and its routine report the same
    // schema.
    return getRoutine().getSchema();
  }

  @Override 
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // An argument has no child elements, so it reports no families.
    return Collections.emptyList();
  }

  @Override
  @NotNull
  ExaModRoutine getParent();
    
  @Override
  @NotNull
  ModPositioningNamingFamily<? extends ExaModRoutineArgument> getParentFamily();

  @Override void setPosition(short position);

  @Override void setComment(@Nullable String comment);

  @Override void setArgumentDirection(@NotNull DasArgument.Direction argumentDirection);

  @Override void setDataType(@NotNull DataType dataType);

  @Override void setDefaultExpression(@Nullable String defaultExpression);


  @Override default void importProperties(@NotNull Map<String, String> _properties) {
    String position = _properties.get("Position");
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String argumentDirection = _properties.get("ArgumentDirection");
    String dataType = _properties.get("DataType");
    String defaultExpression = _properties.get("DefaultExpression");
    // Position is set first and is (short)0 when the entry is absent. importShort parses the text
    // only when it exists.
    this.setPosition(position!=null? PropertyConverter.importShort(position): (short)0);
    this.setName(name!=null? PropertyConverter.importString(name): ModelConsts.NO_NAME);
    this.setNameSurrogate(nameSurrogate!=null? PropertyConverter.importBoolean(nameSurrogate): false);
    this.setNameScripted(nameScripted!=null? PropertyConverter.importBoolean(nameScripted): false);
    this.setNameQuoted(nameQuoted!=null? PropertyConverter.importBoolean(nameQuoted): false);
    this.setComment(comment!=null? PropertyConverter.importString(comment): null);
    // A missing direction is treated as DasArgument.Direction.IN and a missing type as
    // ModelConsts.NO_DATA_TYPE, so these @NotNull setters get a value from this import even on an
    // empty map. Only the comment and the default expression may end up null.
    this.setArgumentDirection(argumentDirection!=null? PropertyConverter.importDasArgumentDirection(argumentDirection): DasArgument.Direction.IN);
    this.setDataType(dataType!=null? PropertyConverter.importDataType(dataType): ModelConsts.NO_DATA_TYPE);
    this.setDefaultExpression(defaultExpression!=null? PropertyConverter.importString(defaultExpression): null);
  }


}
