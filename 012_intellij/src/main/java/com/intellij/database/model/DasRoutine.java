package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DasRoutine extends DasObject {
  enum Kind {
    NONE, FUNCTION, PROCEDURE, ROUTINE;

    /**
     * The kind whose name starts with that letter (any case): f, p, r; any other letter gives NONE.
     */
    public static @NotNull Kind byChar(char c) {
      // Lower-casing first makes 'F' and 'f' map alike; a digit or space falls to NONE.
      switch (Character.toLowerCase(c)) {
        case 'f': return FUNCTION;
        case 'p': return PROCEDURE;
        case 'r': return ROUTINE;
        default: return NONE;
      }
    }
  }

  @NotNull Kind getRoutineKind();

  /**
   * The name of the package the routine is in, or null for a routine of its own.
   */
  default @Nullable String getPackageName() {
    DasObject parent = getDasParent();
    // Only the direct parent is checked; any other parent gives null.
    return parent != null && parent.getKind() == ObjectKind.PACKAGE ? parent.getName() : null;
  }

  /**
   * The routine's arguments, in their order.
   */
  default @NotNull Iterable<? extends DasArgument> getArguments() {
    // Children of the ARGUMENT kind that are not DasArgument are dropped.
    return getDasChildren(ObjectKind.ARGUMENT).filter(DasArgument.class);
  }

  /**
   * The argument that stands for the returned value, or null.
   */
  default @Nullable DasArgument getReturnArgument() {
    for (DasObject o : getDasChildren(ObjectKind.ARGUMENT)) {
      // The first return or result argument wins; later ones are ignored.
      if (o instanceof DasArgument && ((DasArgument)o).getArgumentDirection().isReturnOrResult()) return (DasArgument)o;
    }
    return null;
  }
}
