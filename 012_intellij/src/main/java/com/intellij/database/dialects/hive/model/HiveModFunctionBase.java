/*
 * Gathers what the editable Hive routines share: a named routine whose argument family is ordered
 * by position and name, plus a settable comment and class name, which the argument and function
 * types build on.
 */
package com.intellij.database.dialects.hive.model;

import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModRoutine;
import com.intellij.database.model.families.ModPositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HiveModFunctionBase extends HiveFunctionBase, BasicModRoutine, BasicModNamedElement {
  @NotNull
  @Override
  ModPositioningNamingFamily<? extends HiveModArgument> getArguments();

  @Override
  void setComment(@Nullable String comment);

  void setClassName(@Nullable String className);
}
