package com.intellij.lang.javascript.psi;

import com.intellij.util.Function;
import org.jetbrains.annotations.NotNull;

/**
 * Converts the types of a type hierarchy while it is copied; as a function it converts one type.
 */
public interface JSRecursiveTypeTransformer extends Function<JSType, JSType> {
  /**
   * Transforms one type of the hierarchy.
   *
   * @param type       the type to transform
   * @param typeCopier applies the given function to the type and, where that leaves the type as it is, copies the
   *                   type's nested types with the same function
   */
  @NotNull
  JSType transformRecursive(@NotNull JSType type, @NotNull java.util.function.Function<Function<JSType, JSType>, JSType> typeCopier);
}
