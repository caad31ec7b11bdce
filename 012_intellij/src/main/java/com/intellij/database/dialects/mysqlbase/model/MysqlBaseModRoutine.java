/*
 * Mutable stored routine in a schema: its parent is the schema, its arguments form a positioning
 * family, and setters cover comment, source length, definer and kind. createOrGetReturnArgument
 * uses that argument family to place the result at position 0.
 */
package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModRoutine;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MysqlBaseModRoutine extends MysqlBaseRoutine, BasicModRoutine, MysqlBaseModSourceAware, BasicModNamedElement {
  @Override
  @NotNull MysqlBaseModSchema getParent();

  @Override
  default @NotNull MysqlBaseModSchema getSchema() {
    return getParent();
  }

  @Override
  @NotNull ModNamingFamily<? extends MysqlBaseModRoutine> getParentFamily();

  @Override
  @NotNull ModPositioningNamingFamily<? extends MysqlBaseModArgument> getArguments();

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setSourceTextLength(int sourceTextLength);

  void setDefiner(@Nullable String definer);

  @Override
  void setRoutineKind(DasRoutine.@NotNull Kind routineKind);

  /**
   * The argument that stands for a function's result (at position 0), made when missing.
   */
  default @NotNull MysqlBaseModArgument createOrGetReturnArgument() {
    // The cast is needed because the position parameter is a short and the literal 0 is an int.
    MysqlBaseModArgument argument = getArguments().createOrGetAt((short)0);
    // The direction is set on every call, so an argument already at position 0 becomes a RETURN
    // argument too, whatever direction it had before.
    argument.setArgumentDirection(com.intellij.database.model.DasArgument.Direction.RETURN);
    return argument;
  }
}
