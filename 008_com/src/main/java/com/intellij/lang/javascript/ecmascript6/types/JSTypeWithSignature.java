package com.intellij.lang.javascript.ecmascript6.types;

import com.intellij.lang.javascript.psi.JSCallLikeExpression;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.resolve.JSGenericTypesEvaluator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A type expected for an argument of a call, with the signature (overload) it comes from when known.
 */
public final class JSTypeWithSignature {
  @NotNull private final JSType myType;
  @Nullable private final JSFunctionItem myFunction;

  public JSTypeWithSignature(@NotNull JSType type) {
    this(type, null);
  }

  public JSTypeWithSignature(@NotNull JSType type, @Nullable JSFunctionItem function) {
    myType = type;
    myFunction = function;
  }

  @NotNull
  public JSType getType() {
    return myType;
  }

  @Nullable
  public JSFunctionItem getFunction() {
    return myFunction;
  }

  /**
   * The type with the generic arguments of the call applied; the argument at paramIndex (the one whose expected type
   * this is) is left out of the inference, which runs only when infer is set.
   */
  @NotNull
  public JSType evaluateGenerics(@NotNull JSCallLikeExpression callExpression, int paramIndex, boolean infer) {
    // Without a signature nothing is evaluated; the declared type comes back unchanged.
    if (myFunction == null) return myType;
    JSGenericTypesEvaluator.GenericEvaluationContext context = new JSGenericTypesEvaluator.GenericEvaluationContext(null, infer, paramIndex);
    // The cast requires the expression to be a JSCallItem; any other call-like expression throws
    // ClassCastException.
    JSType result = JSGenericTypesEvaluator.getEvaluator(callExpression).evaluateGenerics(myType, (com.intellij.lang.javascript.psi.JSCallItem)callExpression, myFunction, context);
    // An evaluator giving null falls back to the declared type, so the result is never null.
    return result != null ? result : myType;
  }

  @Override
  public String toString() {
    return myType.getTypeText() + (myFunction != null ? " of " + myFunction : "");
  }
}
