/*
 * Read-only view of an evaluation context's apply-element stack and guessed flag, shared by the
 * mutable JSEvaluateContext and an immutable snapshot class. JSEvaluationResultContextImpl stores
 * a fixed copy, so results keep the context they were computed in even after the live stack
 * changes. copyFrom hands back the shared EMPTY instance when there is nothing to carry, and
 * equivalence compares the flag and then the element collections by their equals.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.resolve.context.JSApplyContextElement;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSEvaluationResultContext {
  /**
   * Shared snapshot with no elements and no guess; copyFrom returns it in place of building an
   * equal empty copy.
   */
  JSEvaluationResultContext EMPTY = new JSEvaluationResultContext.JSEvaluationResultContextImpl(Collections.emptyList(), false);

  @Nullable
  JSApplyContextElement peekJSElementToApply();

  boolean isJSElementsToApplyEmpty();

  boolean isTypeGuessed();

  Collection<JSApplyContextElement> getJSElementsToApply();

  boolean isEquivalentTo(JSEvaluationResultContext other);

  class JSEvaluationResultContextImpl implements JSEvaluationResultContext {

    private final List<JSApplyContextElement> myJSElementsToApply;
    private final boolean myTypeIsGuessed;

    private JSEvaluationResultContextImpl(Collection<JSApplyContextElement> jsElementsToApply, boolean typeIsGuessed) {
      // The elements are copied into an array before being wrapped, so later pushes or pops on the
      // source deque don't change this snapshot.
      myJSElementsToApply = ContainerUtil.immutableList(jsElementsToApply.toArray(new JSApplyContextElement[0]));
      myTypeIsGuessed = typeIsGuessed;
    }

    @NotNull
    public static JSEvaluationResultContext copyFrom(@Nullable JSEvaluationResultContext other) {
      // Since && binds tighter than ||, EMPTY is returned for null, or for an empty stack with no
      // guess; an empty stack that was guessed still gets its own copy.
      return other == null || other.isJSElementsToApplyEmpty() && !other.isTypeGuessed() ?
             EMPTY
                                                                                        :
             new JSEvaluationResultContextImpl(other.getJSElementsToApply(), other.isTypeGuessed());
    }

    @Override
    @Nullable
    public JSApplyContextElement peekJSElementToApply() {
      // The first list element is taken as the top; a copy from JSEvaluateContext's deque holds
      // elements in iteration order, whose first element is the most recently pushed.
      return myJSElementsToApply.isEmpty() ? null : myJSElementsToApply.get(0);
    }

    @Override
    public boolean isJSElementsToApplyEmpty() {
      return myJSElementsToApply.isEmpty();
    }

    @Override
    public boolean isTypeGuessed() {
      return myTypeIsGuessed;
    }

    @Override
    public Collection<JSApplyContextElement> getJSElementsToApply() {
      return myJSElementsToApply;
    }

    @Override
    public boolean isEquivalentTo(@NotNull JSEvaluationResultContext other) {
      return areEvaluationContextsEquivalent(this, other);
    }

    public static boolean areEvaluationContextsEquivalent(@NotNull JSEvaluationResultContext obj1, @NotNull JSEvaluationResultContext obj2) {
      // The flag is compared first, so contexts that differ only in guessing are unequal without
      // comparing the element collections.
      return obj1.isTypeGuessed() == obj2.isTypeGuessed() &&
             obj1.getJSElementsToApply().equals(obj2.getJSElementsToApply());
    }
  }
}
