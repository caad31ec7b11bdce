package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.util.NullableFunction;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/** A type made of several types: a union ("a | b") or an intersection ("a & b"). */
public interface JSUnionOrIntersectionType extends JSType {
  /**
   * How far a composite type has been simplified: not resolving named types, merging equal and contained members,
   * also dropping null and undefined, also dropping the falsy members.
   */
  enum OptimizedKind {
    OPTIMIZED_NO_RESOLVE, OPTIMIZED_SIMPLE, OPTIMIZED_REMOVED_NULL_UNDEFINED, OPTIMIZED_REMOVED_FALSY
  }

  /** The kinds of simplification done on a composite type (a resolved flag). */
  com.intellij.openapi.util.Key<java.util.EnumSet<OptimizedKind>> KEY_RESOLVE_OPTIMIZED = com.intellij.openapi.util.Key.create("js.type.resolve.optimized");

  /** The kinds of simplification already done on this type. */
  @NotNull
  default java.util.Set<OptimizedKind> getResolvedOptimized() {
    // The set is stored as the type's resolved flag. A type never simplified has no flag and
    // reports an empty set.
    java.util.EnumSet<OptimizedKind> flag = getResolvedFlag(KEY_RESOLVE_OPTIMIZED);
    return flag != null ? flag : java.util.Collections.emptySet();
  }

  /** True for a union, false for an intersection. */
  default boolean isUnionType() {
    // Anything that is not a JSUnionType counts as an intersection. A new union class must
    // therefore implement JSUnionType to be seen as a union.
    return this instanceof JSUnionType;
  }

  /** The member types, in order. */
  @NotNull
  List<JSType> getTypes();

  /** A type of the same kind whose members are the converter's results (members it maps to null are dropped). */
  @NotNull
  JSType transformTypes(@NotNull NullableFunction<? super JSType, JSType> converter);
}
