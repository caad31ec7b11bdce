/*
 * Chains a type operation onto a predecessor: the predecessor's result type is passed to the
 * subclass's applyForPrevType, and decorator inference defaults to the predecessor's. When the
 * predecessor is itself chained, applyWithoutCache walks the chain down to its first non-chained
 * operation, applies that once, and then runs each chained step's applyForPrevType in computation
 * order. The protected helpers merge the decorator sets of two steps, dropping old null or
 * not-null markers that the new set contradicts.
 */
package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSDecoratedType.TypeDecoration;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardChecker;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public abstract class JSChainedTypeOperationBase extends JSCacheableTypeOperation {
  /**
   * The step applied before this one; it is final and non-null, so a chain's shape is fixed once
   * it is built.
   */
  @NotNull private final JSTypeOperation myPrev;

  public JSChainedTypeOperationBase(@NotNull JSTypeOperation prev) {
    myPrev = prev;
  }

  @NotNull
  @Override
  protected Set<TypeDecoration> inferTypeDecoratorsImpl(@NotNull JSInferDecoratorsContext context) {
    // Subclasses that do not override this report exactly the predecessor's decorators.
    return myPrev.inferTypeDecorators(context);
  }

  @NotNull
  @Override
  protected final JSType applyWithoutCache(@NotNull JSApplyTypeOperationContext context, @NotNull JSType type) {
    // Only a chained predecessor takes the stack path; any other predecessor is applied once
    // through its own apply.
    if (myPrev instanceof JSChainedTypeOperationBase) {
      return applyForPrevWithOwnStack(context, type);
    }
    else {
      return applyForPrevType(context, myPrev.apply(context, type));
    }
  }

  /*
   * Applies a chain of chained operations iteratively: the chained predecessors are collected
   * on a stack instead of being applied through nested calls.
   */
  @NotNull
  private JSType applyForPrevWithOwnStack(@NotNull JSApplyTypeOperationContext context, @NotNull JSType type) {
    List<JSChainedTypeOperationBase> stack = null;
    JSTypeOperation operation = myPrev;

    // 1. traverse and find the last (first in computation) non-JSChainedTypeOperation in chain
    while (operation instanceof JSChainedTypeOperationBase) {
      if (stack == null) {
        stack = ContainerUtil.newArrayList();
      }
      // Predecessors are pushed nearest first, so the step that runs earliest ends up at the tail;
      // for a chain C→B→A→D with D not chained, this leaves stack = [B, A] and operation = D.
      stack.add(((JSChainedTypeOperationBase)operation));
      operation = ((JSChainedTypeOperationBase)operation).myPrev;
    }

    // 2. If stack != null, iterate the types. Iterate from the tail of the stack to the head
    JSType result = operation.apply(context, type);
    if (stack != null) {
      result = iterateForStack(context, stack, result);
    }
    // Continuing the example, D.apply runs first, iterateForStack applies A and then B, and this
    // line applies C, giving the order D, A, B, C.
    result = applyForPrevType(context, result);

    return result;
  }

  @NotNull
  private static JSType iterateForStack(@NotNull JSApplyTypeOperationContext context,
                                        @NotNull List<JSChainedTypeOperationBase> stack,
                                        @NotNull JSType result) {
    // Walks from tail to head so earlier steps run first; stacked steps go straight to
    // applyForPrevType rather than through their own apply.
    for (int indx = stack.size() - 1; indx >= 0; indx--) {
      JSChainedTypeOperationBase op = stack.get(indx);
      result = op.applyForPrevType(context, result);
    }
    return result;
  }

  @NotNull
  protected abstract JSType applyForPrevType(@NotNull JSApplyTypeOperationContext context, @NotNull JSType type);

  @NotNull
  public final JSTypeOperation getPrev() {
    return myPrev;
  }

  @Override
  public String toString() {
    // Each step wraps its predecessor's text, so a chain prints as nested calls, e.g.
    // name(prevName(...)).
    return getName() + "(" + myPrev.toString() + ")";
  }

  /**
   * Merges two sets of decorators. If the combination is always false, the old decorators are kept.
   */
  @NotNull
  protected Set<TypeDecoration> mergeSimilarDecorators(@NotNull Set<TypeDecoration> newDecorators,
                                                       @NotNull Set<TypeDecoration> oldDecorators) {
    // An empty set on either side leaves nothing to reconcile, so the new set is returned as is.
    if (newDecorators.isEmpty() || oldDecorators.isEmpty()) {
      return newDecorators;
    }

    // Check always false decorators
    if (isAlwaysFalseCondition(newDecorators, oldDecorators)) {
      return oldDecorators;
    }

    return overrideAndMergeDecorators(newDecorators, oldDecorators);
  }

  private static boolean isAlwaysFalseCondition(@NotNull Set<TypeDecoration> newDecorators, @NotNull Set<TypeDecoration> oldDecorators) {
    // The new side's not-null markers are checked first; the old side's are looked at only when
    // the new side has none.
    if (hasNotNulls(newDecorators)) {
      return oldDecorators.stream().anyMatch(JSTypeGuardChecker.NULL_UNDEFINED_ALL_STRICT::contains);
    }
    else if (hasNotNulls(oldDecorators)) {
      return newDecorators.stream().anyMatch(JSTypeGuardChecker.NULL_UNDEFINED_ALL_STRICT::contains);
    }

    return false;
  }

  @NotNull
  protected Set<TypeDecoration> overrideAndMergeDecorators(@NotNull Set<TypeDecoration> newDecorators,
                                                           @NotNull Set<TypeDecoration> oldDecorators) {
    // Null decorators can contradict each other, so the old ones conflicting with the new ones are discarded
    if (newDecorators.isEmpty() || oldDecorators.isEmpty()) {
      return newDecorators;
    }
    else if (hasNotNulls(newDecorators)) {
      oldDecorators = excludeDecorators(oldDecorators, false);
    }
    else if (hasNulls(newDecorators)) {
      // Otherwise, null markers in the new set remove NOTNULL_UNDEFINED_PRIMITIVE members from the
      // old one.
      oldDecorators = excludeDecorators(oldDecorators, true);
    }

    if (oldDecorators.isEmpty()) {
      // The new set is non-empty here, so EnumSet.copyOf cannot fail; a set that is already an
      // EnumSet is returned without copying.
      return newDecorators instanceof EnumSet ? ((EnumSet<TypeDecoration>)newDecorators) : EnumSet.copyOf(newDecorators);
    }
    else {
      // Old markers that survive the filtering are kept alongside the new ones.
      return ContainerUtil.union(oldDecorators, newDecorators);
    }
  }

  @NotNull
  /** Whether the set says "not null" (by a doc comment or inferred). */
  protected static boolean hasNotNulls(@NotNull Set<TypeDecoration> decorators) {
    return decorators.contains(TypeDecoration.JSDOC_NOTNULL) || decorators.contains(TypeDecoration.INFERRED_NOTNULL) ||
           decorators.contains(TypeDecoration.INFERRED_NOTUNDEFINED);
  }

  /** Whether the set says null or undefined (possibly or surely). */
  protected static boolean hasNulls(@NotNull Set<TypeDecoration> decorators) {
    return decorators.stream().anyMatch(JSTypeGuardChecker.NULL_UNDEFINED_ALL::contains);
  }

  private static Set<TypeDecoration> excludeDecorators(@NotNull Collection<TypeDecoration> prevDecorators,
                                                       boolean notNull) {
    // true drops the not-null primitive markers, and false drops the null and undefined markers.
    Set<TypeDecoration> toExclude = notNull ? JSTypeGuardChecker.NOTNULL_UNDEFINED_PRIMITIVE : JSTypeGuardChecker.NULL_UNDEFINED_ALL;

    List<TypeDecoration> result = ContainerUtil.filter(prevDecorators, el -> !toExclude.contains(el));
    // EnumSet.copyOf throws on an empty collection that is not an EnumSet, hence the separate
    // empty result.
    return result.isEmpty() ? Collections.emptySet() : EnumSet.copyOf(result);
  }
}
