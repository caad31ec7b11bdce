package com.intellij.lang.javascript.psi.resolve.context;

import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSCallItem;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.ecma6.ES6TaggedTemplateExpression;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Evaluation in a call: the type found is called, and the call's result is what counts; the call item gives the
 * arguments where it is known.
 */
public final class JSApplyCallElement implements JSApplyContextElement {
  @Nullable private final JSCallItem myCallItem;
  @Nullable private final JSExpression myMethodExpression;

  /**
   * Either may be null. A null call item means the arguments are unknown; a null method expression
   * prints as "?".
   */
  private JSApplyCallElement(@Nullable JSCallItem callItem, @Nullable JSExpression methodExpression) {
    myCallItem = callItem;
    myMethodExpression = methodExpression;
  }

  /** A call through an apply-call type ("f.call(...)" seen as a type). */
  public JSApplyCallElement(@NotNull com.intellij.lang.javascript.psi.types.evaluable.JSApplyCallType type) {
    // The apply-call type serves as the call item itself. There is no method expression.
    this(type, null);
  }

  @NotNull
  public static JSApplyCallElement fromCall(@NotNull JSCallExpression callExpression) {
    return new JSApplyCallElement(callExpression, callExpression.getMethodExpression());
  }

  /**
   * The call whose callee is the method expression, taken from the tree without loading it.
   */
  @NotNull
  public static JSApplyCallElement fromMethodExpressionStubSafe(@NotNull JSExpression methodExpression) {
    // The context is used as the call only when it is a call item. Otherwise the arguments stay
    // unknown.
    PsiElement parent = methodExpression.getContext();
    return new JSApplyCallElement(parent instanceof JSCallItem ? (JSCallItem)parent : null, methodExpression);
  }

  /**
   * A call of the element with no known arguments (a module function called by its loader).
   */
  @NotNull
  public static JSApplyCallElement fromContextStubSafe(@NotNull PsiElement context) {
    PsiElement parent = context.getContext();
    // No method expression is known, so toString shows "call(?)".
    return new JSApplyCallElement(parent instanceof JSCallItem ? (JSCallItem)parent : null, null);
  }

  /**
   * The call a tagged template makes of its tag.
   */
  @NotNull
  public static JSApplyCallElement fromTaggedTemplateExpression(@NotNull ES6TaggedTemplateExpression expression) {
    // The tag is the callee, as tag in tag`text`. The expression is its own call item only when it
    // is one.
    return new JSApplyCallElement(expression instanceof JSCallItem ? (JSCallItem)expression : null, expression.getTag());
  }

  @Nullable
  public JSCallItem getCallItem() {
    return myCallItem;
  }

  @Nullable
  public JSExpression getMethodExpression() {
    return myMethodExpression;
  }

  @Override
  public String toString() {
    return "call(" + (myMethodExpression != null ? myMethodExpression.getText() : "?") + ")";
  }
}
