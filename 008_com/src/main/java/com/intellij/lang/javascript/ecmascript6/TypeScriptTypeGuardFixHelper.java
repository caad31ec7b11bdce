package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveType;

import java.util.List;

/** Rules for the type guards that the TypeScript quick fixes insert. */
public final class TypeScriptTypeGuardFixHelper {
  private TypeScriptTypeGuardFixHelper() {
  }

  /**
   * A null check may be written as a plain truthiness test only when no expected type has falsy values of its own
   * (a primitive such as 0, "" or false would be excluded as well).
   */
  public static boolean canSimplifyNullCheck(List<JSType> expectedTypes) {
    // One primitive among the expected types is enough to refuse; an empty list allows the
    // simplification.
    for (JSType type : expectedTypes) {
      if (type instanceof JSPrimitiveType) return false;
    }
    return true;
  }
}
