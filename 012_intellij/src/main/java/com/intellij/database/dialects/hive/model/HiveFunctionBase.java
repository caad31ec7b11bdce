/*
 * Supplies the shared defaults for Hive routines: each reports the ROUTINE kind and the FUNCTION
 * routine kind, has no comment or class name unless overridden, and must provide a positioned
 * naming family of its arguments.
 */
package com.intellij.database.dialects.hive.model;

import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicMajorObject;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicRoutine;
import com.intellij.database.model.families.PositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HiveFunctionBase extends BasicRoutine, BasicMajorObject, BasicNamedElement {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.ROUTINE;
  }

  @Override
  @NotNull
  PositioningNamingFamily<@NotNull ? extends HiveArgument> getArguments();

  @Override
  default @Nullable String getComment() {
    return null;
  }

  /**
   * Declared here rather than inherited; HiveFunction overrides it and exports the value when it
   * is non-null.
   */
  default @Nullable String getClassName() {
    return null;
  }

  @Override
  default DasRoutine.Kind getRoutineKind() {
    return DasRoutine.Kind.FUNCTION;
  }
}
