package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSDecoratedType.TypeDecoration;
import com.intellij.lang.javascript.psi.types.guard.JSTypeFacts;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardChecker;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardUtil;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.psi.types.primitives.JSNullType;
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType;
import com.intellij.lang.javascript.psi.types.primitives.JSVoidType;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

import java.util.Objects;
import java.util.Set;

/**
 * Narrows by a comparison of the reference with a value ("x === 'a'", "x != null"): where equal, to the members the
 * value can be equal to; where not equal, without the member that is the value itself.
 */
public final class JSNarrowTypeByEqualityOperation extends JSConditionalTypeOperationBase {
  @NotNull private final IElementType mySign;
  @NotNull private final JSExpression myExpression;

  public JSNarrowTypeByEqualityOperation(@NotNull JSTypeOperation prev, @NotNull IElementType sign, @NotNull JSExpression expression,
                                         boolean assumeTrue) {
    super(prev, assumeTrue);
    mySign = sign;
    myExpression = expression;
  }

  @NotNull
  @Override
  protected JSType applyForPrevType(@NotNull JSApplyTypeOperationContext context, @NotNull JSType type) {
    // A value of unknown type cannot narrow anything.
    JSType valueType = context.getExpressionTypeForTypeGuard(myExpression);
    if (valueType == null) return type;
    return context.processNeverType(type, narrowTypeByEquality(context, type, valueType, isStrictEquality(mySign), myAssumeTrue));
  }

  static boolean isStrictEquality(@NotNull IElementType sign) {
    // === and !== are strict; == and != are loose.
    return sign == JSTokenTypes.EQEQEQ || sign == JSTokenTypes.NEQEQ;
  }

  /**
   * The type narrowed by "type == valueType" (or ===) holding or not.
   */
  @NotNull
  static JSType narrowTypeByEquality(@NotNull JSApplyTypeOperationContext context,
                                     @NotNull JSType type,
                                     @NotNull JSType valueType,
                                     boolean strict,
                                     boolean assumeTrue) {
    JSType value = JSTypeGuardChecker.getExactType(valueType);
    // A value without an exact type cannot narrow anything.
    if (value == null) return type;
    boolean isNull = value instanceof JSNullType;
    // void is treated as undefined.
    boolean isUndefined = value instanceof JSUndefinedType || value instanceof JSVoidType;
    if (isNull || isUndefined) {
      JSTypeFacts.SimpleFact fact;
      // A loose comparison with null or undefined matches both: "x == null" also holds for
      // undefined.
      if (!strict) {
        fact = assumeTrue ? JSTypeFacts.SimpleFact.EQUndefinedOrNull : JSTypeFacts.SimpleFact.NEUndefinedOrNull;
      }
      else if (isNull) {
        fact = assumeTrue ? JSTypeFacts.SimpleFact.EQNull : JSTypeFacts.SimpleFact.NENull;
      }
      else {
        fact = assumeTrue ? JSTypeFacts.SimpleFact.EQUndefined : JSTypeFacts.SimpleFact.NEUndefined;
      }
      return JSTypeFacts.TYPE_FACTS.getTypeWithFact(type, fact, context.getContextReference(), context.strictNullChecks());
    }
    // With ===, a primitive member becomes the literal: x: string | number with "x === 'a'" gives
    // 'a'.
    if (assumeTrue) {
      // Only the members the value can be equal to remain; with ===, a primitive member becomes the value's literal.
      JSType filtered = TypeScriptTypeRelations.filterType(
        type, t -> TypeScriptTypeRelations.areTypesComparable(t, value, context.getProcessingContext()), context.getContextReference());
      return strict ? JSTypeGuardUtil.replacePrimitivesWithLiterals(filtered, value, context.getContextReference()) : filtered;
    }
    // Only a single value can be removed. "x !== 'a'" on 'a' | 'b' leaves 'b'; "x !== s" with s:
    // string leaves x as it was.
    if (JSTypeGuardUtil.isUnitType(value)) {
      // Not equal to a single value: that value's member goes, any other member may still be unequal.
      JSType regularValue = TypeScriptTypeRelations.getRegularTypeOfLiteralType(value);
      return TypeScriptTypeRelations.filterType(
        type, t -> !TypeScriptTypeRelations.getRegularTypeOfLiteralType(t).isEquivalentTo(regularValue, context.getProcessingContext()),
        context.getContextReference());
    }
    // The value is not a unit type, so any member may still differ from it.
    return type;
  }

  @Override
  protected boolean checkOwnEquality(@NotNull JSTypeOperation sameTypeOperation) {
    JSNarrowTypeByEqualityOperation other = (JSNarrowTypeByEqualityOperation)sameTypeOperation;
    // Only the strictness of the sign is compared. "x === v" and "x !== v" are then the two
    // branches of one condition.
    return isStrictEquality(mySign) == isStrictEquality(other.mySign) && Objects.equals(myExpression, other.myExpression);
  }

  @NotNull
  @Override
  protected Set<TypeDecoration> inferTypeDecoratorsImpl(@NotNull JSInferDecoratorsContext context) {
    Set<TypeDecoration> prev = super.inferTypeDecoratorsImpl(context);
    // Loose comparisons rule out null and undefined together.
    Set<TypeDecoration> own = JSTypeGuardChecker.getDecoratorsForNullOrUndefinedExpression(!isStrictEquality(mySign), myExpression, myAssumeTrue);
    return own.isEmpty() ? prev : mergeSimilarDecorators(own, prev);
  }
}
