package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardChecker;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Type-guard evaluation state for one reference expression: the declared type it narrows from,
 * dialect and null-check flags, a cache of operation results and the set of evolving arrays in
 * use.
 */
public interface JSApplyTypeOperationContext {
  @NotNull
  ProcessingContext getProcessingContext();

  /**
   * Subtype checks in narrowing use this context, kept apart from the assignability context
   * returned by getProcessingContext.
   */
  ProcessingContext getSubtypingProcessingContext();

  @NotNull
  JSExpression getContextReference();

  /**
   * Returns a global declared type for the context's target expression
   */
  @NotNull
  JSType getDeclaredType();

  /**
   * Returns the start type the context was created with.
   */
  @Nullable
  JSType getRealType();

  boolean isAutoVariableType();

  /**
   * Decides what a never result becomes; dialects without never as a real type may keep the old
   * type instead.
   */
  JSType processNeverType(@Nullable JSType oldType, @Nullable JSType resultType);

  @Nullable
  JSType expandOperationType(@NotNull JSType discriminant);

  @Nullable
  JSType getCachedResult(@NotNull JSTypeOperation operation, @NotNull JSType argumentType);

  /**
   * Results are keyed by operation, then by argument type; a later put for the same pair replaces
   * the earlier one.
   */
  void putCacheResult(@NotNull JSTypeOperation operation, @NotNull JSType argumentType, @NotNull JSType type);

  @Nullable
  JSType getExpressionTypeForTypeGuard(@Nullable JSExpression expression);

  boolean strictNullChecks();

  @NotNull
  JSTypeSource getDefaultTypeSource();

  boolean isAutoArrayType();

  @NotNull
  JSType getNarrowedType(@NotNull JSType type,
                         @NotNull JSType candidate,
                         boolean truthy,
                         @NotNull JSTypeGuardChecker.TypeRelation typeRelation);


  /**
   * Creates an evolving array type with the given element type and registers it in the context
   *
   * @param type element type
   */
  @NotNull
  JSType getEvolvingArrayType(@NotNull JSType type);

  /**
   * Checks whether the given type is being used as an evolving array type
   *
   * @param type type to check
   * @return {@code true} if the given type is found in the current context, {@code false} otherwise
   */
  boolean isEvolvingArrayType(@NotNull JSType type);

  /**
   * Stops tracking the given evolving array type; an array of never type falls back to the declared type
   *
   * @param type evolving array type
   */
  @NotNull
  JSType finalizeEvolvingArrayType(@NotNull JSType type);

  /**
   * Applies resulting type to the discriminant
   *
   * @param discriminantType Original type
   * @param discriminant     A discriminant property name
   * @param action           Transform function
   * @return A narrowed type
   */
  @NotNull
  JSType narrowTypeByDiscriminant(@NotNull JSType discriminantType,
                                  @NotNull String discriminant,
                                  @NotNull Function<JSType, JSType> action);
}
