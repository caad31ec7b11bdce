package com.intellij.sql.dialects.base;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The keyword interfaces of a dialect: all of them (the dialect's tokens interface) and the reserved
 * ones (the interfaces it extends whose name ends with "ReservedKeywords").
 */
public final class TokenClasses {
  public final Class<?> @NotNull [] all;
  public final Class<?> @NotNull [] reserved;

  public TokenClasses(@NotNull Class<?> tokens) {
    // Only the tokens interface itself is listed; the interfaces it extends are not.
    all = new Class<?>[]{tokens};
    List<Class<?>> reservedList = new ArrayList<>();
    collectReserved(tokens, reservedList);
    reserved = reservedList.toArray(new Class<?>[0]);
  }

  private static void collectReserved(Class<?> aClass, List<Class<?>> result) {
    // An interface reached by several paths is added once. The tokens class itself is included
    // when its own name ends that way.
    if (aClass.getSimpleName().endsWith("ReservedKeywords") && !result.contains(aClass)) result.add(aClass);
    // Depth-first, in the order getInterfaces returns them.
    for (Class<?> anInterface : aClass.getInterfaces()) collectReserved(anInterface, result);
  }
}
