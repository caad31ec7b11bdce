/*
 * Merges several type-guard operations into one whose result joins what each branch yields.
 * Callers obtain instances through create, which returns trivial or simplified operations for
 * small inputs and a real merge only otherwise. When applied, the merge either short-circuits to
 * the context's declared type or reduces the union of every branch's type to a minimal set of
 * supertypes. Decoration inference folds each branch's null/undefined decorations pairwise,
 * keeping the shared ones or weakening definite ones to their "possibly" forms.
 */
package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSDecoratedType;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.ContainerUtilRt;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSMergeOperation extends JSCompositeOperation {
  /**
   * The branch operations, kept in the order given and in the form given, decorated wrappers
   * included; the collection passed in is stored, not copied.
   */
  @NotNull
  private final Collection<JSTypeOperation> myOperations;

  /**
   * Returns whenEmpty for no operations and the single operation for one. Only for two does it try
   * simplification; three or more always become a merge.
   */
  @NotNull
  public static JSTypeOperation create(@NotNull final Collection<JSTypeOperation> operations, JSTypeOperation whenEmpty) {
    if (operations.isEmpty()) {
      return whenEmpty;
    }
    final int size = operations.size();
    if (size == 1) {
      return operations.iterator().next();
    }
    if (size == 2) {
      final Iterator<JSTypeOperation> iterator = operations.iterator();
      return mergeOperations(operations, iterator.next(), iterator.next());
    }
    return new JSMergeOperation(operations);
  }

  /**
   * Strips one decorator wrapper from each side before comparing, so Decorators(X,{A}) and plain X
   * count as the same operation X.
   */
  @NotNull
  private static JSTypeOperation mergeOperations(@NotNull Collection<JSTypeOperation> operations,
                                                 @NotNull JSTypeOperation first,
                                                 @NotNull JSTypeOperation second) {
    Set<JSDecoratedType.TypeDecoration> prevDecorations = Collections.emptySet();
    boolean hasDecorators = false;
    if (first instanceof JSDecoratorsOperation) {
      JSDecoratorsOperation decorated = (JSDecoratorsOperation)first;
      first = decorated.getPrev();
      prevDecorations = decorated.getDecorators();
      hasDecorators = true;
    }
    Set<JSDecoratedType.TypeDecoration> secondDecorations = Collections.emptySet();
    if (second instanceof JSDecoratorsOperation) {
      JSDecoratorsOperation decorated = (JSDecoratorsOperation)second;
      second = decorated.getPrev();
      secondDecorations = decorated.getDecorators();
      hasDecorators = true;
    }

    // Identity, not equals, decides sameness. With decorators, only shared ones survive:
    // Decorators(X,{A,B}) with Decorators(X,{B}) gives Decorators(X,{B}), while Decorators(X,{A})
    // with plain X gives Decorators(X,{}).
    if (first == second) {
      if (!hasDecorators) {
        return first;
      }
      else {
        final Collection<JSDecoratedType.TypeDecoration> intersection =
          secondDecorations.isEmpty() || prevDecorations.isEmpty()
          ? Collections.<JSDecoratedType.TypeDecoration>emptySet() : ContainerUtil.intersection(prevDecorations, secondDecorations);
        final EnumSet<JSDecoratedType.TypeDecoration> resultDecorations =
          intersection.isEmpty() ? EnumSet.<JSDecoratedType.TypeDecoration>noneOf(JSDecoratedType.TypeDecoration.class) : EnumSet.copyOf(intersection);
        return JSDecoratorsOperation.create(first, resultDecorations);
      }
    }

    // Only checked with the conditional first; a conditional in second position falls through to a
    // plain merge.
    if (first instanceof JSConditionalTypeOperation) {
      final JSConditionalTypeOperation conditionalOperation = (JSConditionalTypeOperation)first;
      if (conditionalOperation.isInverse(second)) {
        return conditionalOperation.mergeCondition();
      }
    }

    // Built from the original collection, so any stripped decorator wrappers are kept.
    return new JSMergeOperation(operations);
  }

  private JSMergeOperation(@NotNull final Collection<JSTypeOperation> operations) {
    super();
    myOperations = operations;
  }

  @Override
  @NotNull
  public Collection<JSTypeOperation> getOperations() {
    return myOperations;
  }

  @Override
  @NotNull
  protected JSType applyWithoutCache(@NotNull JSApplyTypeOperationContext context, @NotNull JSType type) {
    // For an auto-typed variable with no real type, the declared type gives no answer, so branches
    // yielding it are skipped rather than ending the merge.
    final boolean autoVariableWithoutRealType = context.isAutoVariableType() && context.getRealType() == null;
    if (!(autoVariableWithoutRealType)) {
      // a declared-type operation, possibly wrapped in decorators, makes the declared type the result
      final JSTypeOperation declared = ContainerUtilRt.find(myOperations, (el) -> {
        return (el instanceof JSDecoratorsOperation ? ((JSDecoratorsOperation)el).getPrev() : el) instanceof JSDeclaredTypeOperation;
      });

      if (declared != null) {
        return context.getDeclaredType();
      }
    }

    final List<JSType> operationTypes = ContainerUtil.newArrayList();
    boolean declaredWasSkipped = false;
    for (JSTypeOperation operation : myOperations) {
      final JSType jsType = operation.apply(context, type);
      // Compared by identity with the context's declared type; if any branch yields exactly that
      // object, the merge returns the declared type unless it is being skipped.
      if (jsType == context.getDeclaredType()) {
        if (autoVariableWithoutRealType) {
          declaredWasSkipped = true;
          continue;
        }
        return context.getDeclaredType();
      }
      operationTypes.add(jsType);
    }
    // Every branch gave the declared type and all were skipped, so it is still the answer.
    if (operationTypes.isEmpty() && declaredWasSkipped) {
      return context.getDeclaredType();
    }
    // Evolving-array types are processed first, then subtype reduction drops any type that is a
    // subtype of another in the list.
    return TypeScriptTypeRelations.subtypeReduction(JSUnionOperation.processEvolvingArrays(context, operationTypes),
                                                    context.getContextReference());
  }

  /**
   * Starts from the first operation's set and folds each later one in with mergeDecorators; no
   * operations yields an empty set.
   */
  @Override
  @NotNull
  protected Set<JSDecoratedType.TypeDecoration> inferTypeDecoratorsImpl(@NotNull JSInferDecoratorsContext context) {
    Set<JSDecoratedType.TypeDecoration> result = Collections.emptySet();
    boolean isFirst = true;
    for (JSTypeOperation operation : getOperations()) {
      final Set<JSDecoratedType.TypeDecoration> operationDecorations = operation.inferTypeDecorators(context);
      if (isFirst) {
        result = operationDecorations;
        isFirst = false;
        continue;
      }
      result = mergeDecorators(result, operationDecorations);
    }
    return result;
  }

  /**
   * Joins the decorations of two branches: e.g. {INFERRED_NULL} and {INFERRED_UNDEFINED} share
   * nothing, remap to possibly-null and possibly-undefined, and so give
   * {INFERRED_POSSIBLY_NULL_OR_UNDEFINED}.
   */
  @NotNull
  private static Set<JSDecoratedType.TypeDecoration> mergeDecorators(@NotNull Set<JSDecoratedType.TypeDecoration> old,
                                                                     @NotNull Set<JSDecoratedType.TypeDecoration> newDecorators) {
    if (old.isEmpty() && newDecorators.isEmpty()) {
      return Collections.<JSDecoratedType.TypeDecoration>emptySet();
    }
    final Set<JSDecoratedType.TypeDecoration> merged = EnumSet.noneOf(JSDecoratedType.TypeDecoration.class);

    // Possibly-null-or-undefined on either side dominates every other decoration.
    if (old.contains(JSDecoratedType.TypeDecoration.INFERRED_POSSIBLY_NULL_OR_UNDEFINED) ||
        newDecorators.contains(JSDecoratedType.TypeDecoration.INFERRED_POSSIBLY_NULL_OR_UNDEFINED)) {
      return EnumSet.of(JSDecoratedType.TypeDecoration.INFERRED_POSSIBLY_NULL_OR_UNDEFINED);
    }
    for (final JSDecoratedType.TypeDecoration decoration : old) {
      if (newDecorators.contains(decoration)) {
        merged.add(decoration);
      }
    }
    // Decorations present in both branches win outright, without any remapping.
    if (!merged.isEmpty()) {
      return merged;
    }
    // When old is empty, newDecorators is treated as the non-empty side and the empty set as the
    // other; otherwise old leads.
    Set<JSDecoratedType.TypeDecoration> notEmpty = old.isEmpty() ? newDecorators : old;
    Set<JSDecoratedType.TypeDecoration> toCompare = old.isEmpty() ? old : newDecorators;

    // After remapping, only "possibly" forms remain; a branch known to be null, e.g.
    // {INFERRED_NULL} against {}, becomes {INFERRED_POSSIBLY_NULL}.
    notEmpty = reMapToPossibly(notEmpty);
    toCompare = reMapToPossibly(toCompare);

    if (notEmpty.contains(JSDecoratedType.TypeDecoration.INFERRED_POSSIBLY_NULL_OR_UNDEFINED) ||
        toCompare.contains(JSDecoratedType.TypeDecoration.INFERRED_POSSIBLY_NULL_OR_UNDEFINED)) {
      return EnumSet.of(JSDecoratedType.TypeDecoration.INFERRED_POSSIBLY_NULL_OR_UNDEFINED);
    }
    // Null is tested before undefined, so a side holding both possibly-null and possibly-undefined
    // resolves by what the other side holds of undefined.
    if (notEmpty.contains(JSDecoratedType.TypeDecoration.INFERRED_POSSIBLY_NULL)) {
      return toCompare.contains(JSDecoratedType.TypeDecoration.INFERRED_POSSIBLY_UNDEFINED)
             ? EnumSet.of(JSDecoratedType.TypeDecoration.INFERRED_POSSIBLY_NULL_OR_UNDEFINED)
             : EnumSet.of(JSDecoratedType.TypeDecoration.INFERRED_POSSIBLY_NULL);
    }
    else if (notEmpty.contains(JSDecoratedType.TypeDecoration.INFERRED_POSSIBLY_UNDEFINED)) {
      return toCompare.contains(JSDecoratedType.TypeDecoration.INFERRED_POSSIBLY_NULL)
             ? EnumSet.of(JSDecoratedType.TypeDecoration.INFERRED_POSSIBLY_NULL_OR_UNDEFINED)
             : EnumSet.of(JSDecoratedType.TypeDecoration.INFERRED_POSSIBLY_UNDEFINED);
    }
    // Reached when the leading side has no null or undefined decoration at all; merged is still
    // empty here.
    return merged;
  }

  /**
   * Maps each decoration through simpleReMapToPossibly and drops those that map to null; the empty
   * check is needed because EnumSet.copyOf rejects an empty list.
   */
  @NotNull
  private static EnumSet<JSDecoratedType.TypeDecoration> reMapToPossibly(Set<JSDecoratedType.TypeDecoration> notEmpty) {
    final List<JSDecoratedType.TypeDecoration> result = ContainerUtil.mapNotNull(notEmpty, JSMergeOperation::simpleReMapToPossibly);
    return result.isEmpty()
           ? EnumSet.noneOf(JSDecoratedType.TypeDecoration.class)
           : EnumSet.copyOf(result);
  }

  /**
   * Weakens a definite null, undefined or null-or-undefined decoration to its "possibly"
   * counterpart and keeps "possibly" ones as they are.
   */
  @Nullable
  private static JSDecoratedType.TypeDecoration simpleReMapToPossibly(@NotNull final JSDecoratedType.TypeDecoration el) {
    if (el == JSDecoratedType.TypeDecoration.INFERRED_NULL) {
      return JSDecoratedType.TypeDecoration.INFERRED_POSSIBLY_NULL;
    }
    else if (el == JSDecoratedType.TypeDecoration.INFERRED_UNDEFINED) {
      return JSDecoratedType.TypeDecoration.INFERRED_POSSIBLY_UNDEFINED;
    }
    else if (el == JSDecoratedType.TypeDecoration.INFERRED_NULL_OR_UNDEFINED) {
      return JSDecoratedType.TypeDecoration.INFERRED_POSSIBLY_NULL_OR_UNDEFINED;
    }
    else if (el == JSDecoratedType.TypeDecoration.INFERRED_POSSIBLY_NULL ||
             el == JSDecoratedType.TypeDecoration.INFERRED_POSSIBLY_UNDEFINED ||
             el == JSDecoratedType.TypeDecoration.INFERRED_POSSIBLY_NULL_OR_UNDEFINED) {
      return el;
    }
    // Any other decoration has no null/undefined meaning and is dropped by the caller.
    return null;
  }
}
