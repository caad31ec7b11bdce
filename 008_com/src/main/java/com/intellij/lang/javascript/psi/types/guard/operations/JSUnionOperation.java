/*
 * Combines several type operations into one whose result is the union of what each one produces
 * from the same input type. The two create factories collapse trivial cases (none, one, identical
 * or no-op operands) before building a union. When applied, each operation runs on the input, and
 * the results are joined; if evolving-array handling is on and the context uses auto array types,
 * evolving arrays are merged or finalized first. Type decorators are inferred as those shared by
 * every operand.
 */
package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSArrayTypeImpl;
import com.intellij.lang.javascript.psi.types.JSDecoratedType;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public final class JSUnionOperation extends JSCompositeOperation {

  @NotNull private final Collection<JSTypeOperation> myOperations;
  private final boolean myProcessEvolvingArrays;

  @NotNull
  public static JSTypeOperation create(@NotNull Collection<JSTypeOperation> operations, JSTypeOperation whenEmpty, boolean processEvolvingArrays) {
    // An empty collection yields the caller's fallback, and a single operation is returned
    // unwrapped, so a union always holds at least two operands.
    if (operations.isEmpty()) {
      return whenEmpty;
    }
    if (operations.size() == 1) {
      return operations.iterator().next();
    }
    return new JSUnionOperation(operations, processEvolvingArrays);
  }

  @NotNull
  public static JSTypeOperation create(@NotNull JSTypeOperation left,
                                       @NotNull JSTypeOperation right,
                                       boolean processEvolvingArrays) {
    // The same instance on both sides would only duplicate work, and NO_OPERATION adds nothing to
    // the union, so the other operand is returned alone.
    if (left == right) return left;
    if (left == JSEmptyOperation.NO_OPERATION) return right;
    if (right == JSEmptyOperation.NO_OPERATION) return left;

    final Collection<JSTypeOperation> operations;
    if (!(left instanceof JSUnionOperation) && !(right instanceof JSUnionOperation)) {
      operations = ContainerUtil.immutableList(left, right);
    }
    else {
      // If either side is already a union, its operands go into an insertion-ordered set, so
      // repeated operands collapse and the order is kept.
      operations = ContainerUtil.newLinkedHashSet();

      addFlat(operations, left, JSUnionOperation.class);
      addFlat(operations, right, JSUnionOperation.class);
    }

    // If nothing is left to combine, the declared-type operation is the result.
    return create(operations, JSDeclaredTypeOperation.DECLARED_TYPE, processEvolvingArrays);
  }

  private JSUnionOperation(@NotNull Collection<JSTypeOperation> operations, boolean processEvolvingArrays) {
    myOperations = operations;
    myProcessEvolvingArrays = processEvolvingArrays;
  }

  @NotNull
  @Override
  protected JSType applyWithoutCache(@NotNull JSApplyTypeOperationContext context, @NotNull JSType type) {
    // Every operand sees the same input type, and the results stay in operand order.
    List<JSType> types = ContainerUtil.map(myOperations, operation -> operation.apply(context, type));

    return myProcessEvolvingArrays && context.isAutoArrayType()
           ? processEvolvingArrays(context, types)
           : JSTypeGuardUtil.getUnionType(types, context.getDefaultTypeSource());
  }

  @NotNull
  @Override
  public Collection<JSTypeOperation> getOperations() {
    return myOperations;
  }

  @NotNull
  public static JSType processEvolvingArrays(@NotNull JSApplyTypeOperationContext context, @NotNull List<JSType> types) {
    // An empty list counts as all evolving and takes the merge path with no element types.
    if (context.isAutoArrayType()) {
      boolean allEvolving = true;
      boolean hasEvolving = false;
      for (final JSType type : types) {
        final boolean isEvolving = context.isEvolvingArrayType(type);
        allEvolving &= isEvolving;
        hasEvolving |= isEvolving;
      }
      // Example: two evolving arrays of number and of string become one evolving array of
      // number|string rather than a union of two arrays.
      if (allEvolving) {
        return mergeEvolvingArrays(context, types, context.getDefaultTypeSource());
      }
      if (hasEvolving) {
        // If only some results are evolving, every element is finalized, so evolving arrays are
        // not mixed with fixed types in the union.
        types = ContainerUtil.map(types, (el) -> context.finalizeEvolvingArrayType(el));
      }
    }
    return JSTypeGuardUtil.getUnionType(types, context.getDefaultTypeSource());
  }

  private static JSType mergeEvolvingArrays(@NotNull JSApplyTypeOperationContext context,
                                            @NotNull Collection<JSType> types,
                                            @NotNull JSTypeSource source) {
    // Only JSArrayTypeImpl instances contribute element types, and any other entry is dropped from
    // the merge.
    final List<JSType> nestedTypes = types.stream()
      .filter((el) -> el instanceof JSArrayTypeImpl)
      .map((el) -> ((JSArrayTypeImpl)el).getType())
      .collect(Collectors.toList());
    final JSType unionType = JSTypeGuardUtil.getUnionType(nestedTypes, source);
    return context.getEvolvingArrayType(unionType);
  }

  @NotNull
  @Override
  protected Set<JSDecoratedType.TypeDecoration> inferTypeDecoratorsImpl(@NotNull JSInferDecoratorsContext context) {
    EnumSet<JSDecoratedType.TypeDecoration> decorators = null;

    for(JSTypeOperation operation : getOperations()) {
      final Set<JSDecoratedType.TypeDecoration> next = operation.inferTypeDecorators(context);

      // An operand with no decorators makes the intersection empty, so the loop stops early.
      if(next.isEmpty()) {
        return Collections.emptySet();
      }

      final EnumSet<JSDecoratedType.TypeDecoration> toAdd;
      // The operand's own EnumSet is used without copying. Later steps build a new set for the
      // intersection, so that set is never changed.
      if(next instanceof EnumSet) {
        toAdd = (EnumSet<JSDecoratedType.TypeDecoration>)next;
      }
      else {
        toAdd = EnumSet.copyOf(next);
      }

      if(decorators == null) {
        decorators = toAdd;
      }
      else {
        // Example: {A, B} intersected with {B, C} gives a new set {B}.
        EnumSet<JSDecoratedType.TypeDecoration> common = EnumSet.noneOf(JSDecoratedType.TypeDecoration.class);
        common.addAll(ContainerUtil.intersection(decorators, toAdd));
        decorators = common;
      }

      if(decorators.isEmpty()) {
        return Collections.emptySet();
      }
    }

    return decorators == null ? Collections.emptySet() : decorators;
  }
}
