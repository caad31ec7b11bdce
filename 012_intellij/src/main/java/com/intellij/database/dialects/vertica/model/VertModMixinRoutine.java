/*
 * Translates between the generic routine kind and the Vertica routine type in both directions.
 */
package com.intellij.database.dialects.vertica.model;

import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.basic.BasicModRoutine;
import com.intellij.database.model.properties.VerticaRoutineType;

import org.jetbrains.annotations.NotNull;

public interface VertModMixinRoutine extends BasicModRoutine {
  @Override
  @NotNull
  default DasRoutine.Kind getRoutineKind() {
    // The cast throws ClassCastException unless the implementer is a VertRoutine, and any other
    // type, null included, reads as NONE.
    VerticaRoutineType type = ((VertRoutine)this).getRoutineType();
    if (type == VerticaRoutineType.PROCEDURE) return DasRoutine.Kind.PROCEDURE;
    if (type == VerticaRoutineType.FUNCTION) return DasRoutine.Kind.FUNCTION;
    return DasRoutine.Kind.NONE;
  }

  @Override
  default void setRoutineKind(DasRoutine.Kind kind) {
    VertModRoutine r = (VertModRoutine)this;
    if (kind == DasRoutine.Kind.FUNCTION) {
      r.setRoutineType(VerticaRoutineType.FUNCTION);
    }
    else if (kind == DasRoutine.Kind.PROCEDURE) {
      r.setRoutineType(VerticaRoutineType.PROCEDURE);
    }
    else {
      r.setRoutineType(null);
    }
  }

}
