package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSDecoratedType.TypeDecoration;
import org.jetbrains.annotations.NotNull;

import java.util.EnumSet;
import java.util.Set;

/**
 * Adds nullability marks that the flow established (a property was read from the reference, so it is not null) to the
 * previous operation; the type itself is left as it is.
 */
public final class JSDecoratorsOperation extends JSChainedTypeOperationBase {
  @NotNull private final Set<TypeDecoration> myDecorators;

  private JSDecoratorsOperation(@NotNull JSTypeOperation prev, @NotNull Set<TypeDecoration> decorators) {
    super(prev);
    myDecorators = decorators;
  }

  /**
   * Decorators on decorators are folded into one operation whose decorators override the earlier ones.
   */
  @NotNull
  public static JSTypeOperation create(@NotNull JSTypeOperation prev, @NotNull Set<TypeDecoration> decorators) {
    // Folding keeps chains short: two decorator operations in a row become one on the same prev.
    if (prev instanceof JSDecoratorsOperation) {
      JSDecoratorsOperation prevDecorators = (JSDecoratorsOperation)prev;
      // The new decorators go first, so they override those of the folded operation.
      return new JSDecoratorsOperation(prevDecorators.getPrev(), prevDecorators.overrideAndMergeDecorators(decorators, prevDecorators.myDecorators));
    }
    // EnumSet.copyOf throws on an empty collection that is not itself an EnumSet, hence the
    // separate empty case. The copy also keeps later changes to the caller's set out.
    return new JSDecoratorsOperation(prev, decorators.isEmpty() ? EnumSet.noneOf(TypeDecoration.class) : EnumSet.copyOf(decorators));
  }

  @NotNull
  public Set<TypeDecoration> getDecorators() {
    return myDecorators;
  }

  @NotNull
  @Override
  protected JSType applyForPrevType(@NotNull JSApplyTypeOperationContext context, @NotNull JSType type) {
    // The type is never changed here; only the decorators differ.
    return type;
  }

  @NotNull
  @Override
  protected Set<TypeDecoration> inferTypeDecoratorsImpl(@NotNull JSInferDecoratorsContext context) {
    // This operation's own marks win over those inferred further down the chain.
    return overrideAndMergeDecorators(myDecorators, super.inferTypeDecoratorsImpl(context));
  }

  @Override
  public String toString() {
    return getName() + myDecorators + "(" + getPrev() + ")";
  }
}
