/*
 * Describes a stored routine: it belongs to a schema and has positioned arguments. Comment, source
 * length, definer and routine kind fall back to empty defaults.
 */
package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicMajorObject;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicOverloadable;
import com.intellij.database.model.basic.BasicRoutine;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MysqlBaseRoutine extends BasicRoutine, BasicOverloadable, BasicMajorObject, MysqlBaseSourceAware, BasicNamedElement {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.ROUTINE;
  }

  @Override
  @Nullable MysqlBaseSchema getParent();

  @Override
  default @Nullable MysqlBaseSchema getSchema() {
    // Schema and parent are the same object, so a routine with no parent also reports no schema.
    return getParent();
  }

  @Override
  default @Nullable NamingFamily<@NotNull ? extends @NotNull MysqlBaseRoutine> getParentFamily() {
    // A null family is returned unless overridden, so callers must not assume the routine can be
    // reached through one.
    return null;
  }

  @Override
  @NotNull PositioningNamingFamily<@NotNull ? extends @NotNull MysqlBaseArgument> getArguments();

  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default int getSourceTextLength() {
    return 0;
  }

  default @Nullable String getDefiner() {
    return null;
  }

  @Override
  default @NotNull DasRoutine.Kind getRoutineKind() {
    // NONE is the fallback kind whenever an implementation does not override this.
    return DasRoutine.Kind.NONE;
  }
}
