package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSArrayTypeImpl;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardUtil;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverJSTypeImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Grows an evolving array ("let a = []") by a mutation: the types of the values pushed ("a.push(v)") or stored at an
 * index ("a[i] = v") join its element type, widened from literals.
 */
public final class JSNarrowTypeByArrayMutationOperation extends JSChainedTypeOperationBase {
  @Nullable private final JSCallExpression myCallExpression;
  @Nullable private final JSExpression myIndexExpression;
  @Nullable private final JSExpression myValueExpression;

  public JSNarrowTypeByArrayMutationOperation(@NotNull JSTypeOperation prev,
                                              @Nullable JSCallExpression callExpression,
                                              @Nullable JSExpression indexExpression,
                                              @Nullable JSExpression valueExpression) {
    super(prev);
    myCallExpression = callExpression;
    myIndexExpression = indexExpression;
    myValueExpression = valueExpression;
  }

  @NotNull
  @Override
  protected JSType applyForPrevType(@NotNull JSApplyTypeOperationContext context, @NotNull JSType type) {
    // Only evolving arrays grow. A declared array type keeps its type whatever is stored in it.
    if (!context.isEvolvingArrayType(type) || !(type instanceof JSArrayTypeImpl)) return type;
    List<JSType> elementTypes = new ArrayList<>();
    JSType oldElementType = ((JSArrayTypeImpl)type).getType();
    // The element type of "[]" starts as never. Dropping it makes the first push give just the
    // value's type, not never | T.
    if (!(oldElementType instanceof TypeScriptNeverJSTypeImpl)) elementTypes.add(oldElementType);
    List<JSExpression> values = new ArrayList<>();
    // A call contributes all its arguments; an index store contributes only the assigned value.
    if (myCallExpression != null) {
      values.addAll(List.of(myCallExpression.getArguments()));
    }
    else if (myIndexExpression != null && myValueExpression != null) {
      values.add(myValueExpression);
    }
    for (JSExpression value : values) {
      JSType valueType = context.getExpressionTypeForTypeGuard(value);
      // Literals are widened: "a.push(1, 's')" gives (number | string)[], not (1 | 's')[]. Values
      // of unknown type are skipped.
      if (valueType != null) elementTypes.add(JSTypeGuardUtil.getBaseTypeOfLiteralType(valueType));
    }
    // Nothing to add: the array stays as it was.
    if (elementTypes.isEmpty()) return type;
    return context.getEvolvingArrayType(JSTypeGuardUtil.getUnionType(elementTypes, context.getDefaultTypeSource()));
  }
}
