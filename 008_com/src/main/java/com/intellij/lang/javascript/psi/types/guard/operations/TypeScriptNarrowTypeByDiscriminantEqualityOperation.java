package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardUtil;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

import java.util.Objects;

/**
 * Narrows a union by a comparison of one of its properties with a value ("if (x.kind === 'circle')"): only the members
 * whose property can (or, where not equal, need not) have that value remain.
 */
public final class TypeScriptNarrowTypeByDiscriminantEqualityOperation extends JSConditionalTypeOperationBase {
  /**
   * Only whether this sign is strict is used, both when narrowing and when comparing steps.
   */
  @NotNull private final IElementType mySign;
  @NotNull private final JSExpression myValueExpression;
  @NotNull private final String myPropertyName;

  public TypeScriptNarrowTypeByDiscriminantEqualityOperation(@NotNull JSTypeOperation prev,
                                                             @NotNull IElementType sign,
                                                             @NotNull JSExpression valueExpression,
                                                             @NotNull String propertyName,
                                                             boolean assumeTrue) {
    super(prev, assumeTrue);
    mySign = sign;
    myValueExpression = valueExpression;
    myPropertyName = propertyName;
  }

  @NotNull
  @Override
  protected JSType applyForPrevType(@NotNull JSApplyTypeOperationContext context, @NotNull JSType type) {
    JSType valueType = context.getExpressionTypeForTypeGuard(myValueExpression);
    // The type passes through unchanged when the value's type is unknown or the property does not
    // tell the members apart.
    if (valueType == null || !JSTypeGuardUtil.checkReferenceDiscriminantType(context, type, type, myPropertyName)) return type;
    // Strict and loose comparison narrow differently: null == undefined holds, but null ===
    // undefined does not.
    boolean strict = JSNarrowTypeByEqualityOperation.isStrictEquality(mySign);
    // Each member's property type is narrowed as a plain equality on that property would narrow
    // it.
    return context.narrowTypeByDiscriminant(type, myPropertyName, propertyType ->
      JSNarrowTypeByEqualityOperation.narrowTypeByEquality(context, propertyType, valueType, strict, myAssumeTrue));
  }

  @Override
  protected boolean checkOwnEquality(@NotNull JSTypeOperation sameTypeOperation) {
    // Expects an operation of this class. Signs are compared only by strictness, so === matches
    // !== and == matches !=.
    TypeScriptNarrowTypeByDiscriminantEqualityOperation other = (TypeScriptNarrowTypeByDiscriminantEqualityOperation)sameTypeOperation;
    return myPropertyName.equals(other.myPropertyName) &&
           JSNarrowTypeByEqualityOperation.isStrictEquality(mySign) == JSNarrowTypeByEqualityOperation.isStrictEquality(other.mySign) &&
           Objects.equals(myValueExpression, other.myValueExpression);
  }
}
