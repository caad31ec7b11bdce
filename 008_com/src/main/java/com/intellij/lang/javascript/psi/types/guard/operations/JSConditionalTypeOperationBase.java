package com.intellij.lang.javascript.psi.types.guard.operations;

import org.jetbrains.annotations.NotNull;

/**
 * A narrowing by a condition assumed true or false.
 */
public abstract class JSConditionalTypeOperationBase extends JSChainedTypeOperationBase implements JSConditionalTypeOperation {
  protected final boolean myAssumeTrue;

  protected JSConditionalTypeOperationBase(@NotNull JSTypeOperation prev, boolean assumeTrue) {
    super(prev);
    myAssumeTrue = assumeTrue;
  }

  /**
   * Whether an operation of the same class tests the same condition as this one (the assumption aside).
   */
  protected abstract boolean checkOwnEquality(@NotNull JSTypeOperation sameTypeOperation);

  /** Types equal as the operations compare them: the same, or equivalent in order. */
  protected static boolean checkTypeEquals(@org.jetbrains.annotations.Nullable com.intellij.lang.javascript.psi.JSType type1,
                                           @org.jetbrains.annotations.Nullable com.intellij.lang.javascript.psi.JSType type2) {
    // Identity first also covers both null; otherwise both must be non-null and equivalent.
    return type1 == type2 || type1 != null && type2 != null && type1.isEquivalentTo(type2, null, true);
  }

  @Override
  public boolean isInverse(@NotNull JSTypeOperation other) {
    // Classes must match exactly: a subclass is never the inverse of its parent.
    if (other.getClass() != getClass()) return false;
    JSConditionalTypeOperationBase that = (JSConditionalTypeOperationBase)other;
    // The previous operation is compared by identity; both branches must hang off the same object.
    return that.myAssumeTrue != myAssumeTrue && that.getPrev() == getPrev() && checkOwnEquality(that);
  }

  @NotNull
  @Override
  public JSTypeOperation mergeCondition() {
    // The true and false branches together cover every case, so their merge narrows nothing beyond
    // prev.
    return getPrev();
  }

  @NotNull
  @Override
  public String getName() {
    // The suffix tells the branches apart in the printed chain, e.g. "...[true]".
    return super.getName() + (myAssumeTrue ? "[true]" : "[false]");
  }
}
