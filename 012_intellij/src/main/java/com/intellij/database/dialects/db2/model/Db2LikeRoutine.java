/*
 * Combines overloadable routine behaviour with source awareness for DB2. The defaults are a null
 * comment, a source length of zero, routine kind NONE, no specific name and not auto-created.
 */
package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.basic.BasicOverloadable;
import com.intellij.database.model.basic.BasicRoutine;
import com.intellij.database.model.families.PositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Db2LikeRoutine extends BasicRoutine, BasicOverloadable, Db2SourceAware, Db2LikeModuleElement {
  /**
   * Narrows the argument family to Db2Argument; each implementation must supply it.
   */
  @Override
  @NotNull PositioningNamingFamily<@NotNull ? extends Db2Argument> getArguments();

  @Override
  default @Nullable String getComment() { return null; }

  @Override
  default int getSourceTextLength() { return 0; }

  /**
   * NONE is the default when no routine kind is known.
   */
  @Override
  default @NotNull DasRoutine.Kind getRoutineKind() { return DasRoutine.Kind.NONE; }

  default @Nullable String getSpecificName() { return null; }

  @Override
  default boolean isAutoCreated() { return false; }
}
