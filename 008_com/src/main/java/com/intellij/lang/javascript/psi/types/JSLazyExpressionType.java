/*
 * Wraps a JS expression whose type is computed only when first needed, through
 * TypeScriptGenericTypesEvaluator, and falls back to any when the evaluator yields null.
 * getOriginalType triggers and caches that evaluation, and copyTypeHierarchy forces it.
 * mapAsArguments builds one such wrapper for each argument expression, all sharing the same
 * contextual flag.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.typescript.resolve.TypeScriptGenericTypesEvaluator;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class JSLazyExpressionType
  extends JSWrapperTypeBase
  implements JSCodeBasedType {

  @NotNull private final NotNullLazyValue<JSType> myOriginalType;
  @NotNull protected final JSExpression myExpression;
  protected final boolean myContextual;

  public JSLazyExpressionType(@NotNull JSExpression expression, boolean contextual) {
    super(JSTypeSourceFactory.createTypeSource(expression, true));
    myExpression = expression;
    myContextual = contextual;
    // Evaluation is deferred to the first getOriginalType call, and NotNullLazyValue keeps the
    // result for later calls.
    myOriginalType = NotNullLazyValue.createValue(() -> evaluateExpression());
  }

  @NotNull
  protected JSType evaluateExpression() {
    final JSType evaluatedType = TypeScriptGenericTypesEvaluator.getParameterExpressionType(myExpression, myContextual);
    // A null result becomes any for the expression, so getOriginalType never returns null.
    return evaluatedType == null ? JSAnyType.get(myExpression, false) : evaluatedType;
  }

  @Override
  @NotNull
  protected JSType copyTypeHierarchy(@NotNull Function<JSType, JSType> childTransform) {
    final JSType oldType = getOriginalType();
    // Applying the transform forces evaluation. A changed result is returned directly rather than
    // being wrapped again.
    final JSType newType = childTransform.fun(oldType);
    return oldType == newType ? this : newType;
  }

  @Override
  @NotNull
  protected JSType copyWithNewSource(@NotNull JSTypeSource source) {
    // The new source is ignored and the same instance is returned.
    return this;
  }

  @Override
  @NotNull
  public final JSType getOriginalType() {
    return myOriginalType.getValue();
  }

  @NotNull
  public static List<JSType> mapAsArguments(@NotNull JSExpression[] arguments, boolean contextual) {
    return ContainerUtil.map(arguments, argument -> new JSLazyExpressionType(argument, contextual));
  }
}
