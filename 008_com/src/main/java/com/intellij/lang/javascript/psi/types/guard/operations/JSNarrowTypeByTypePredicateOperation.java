/*
 * Narrows a value's type using the type predicate of a called function, only when the value was
 * passed in a position that the predicate names. The constructor records the operation type of the
 * call expression and the set of argument positions holding the value. applyForPrevType expands
 * that type, checks that it is a predicate on one of those positions, and narrows toward the guard
 * type on the true branch or away from it on the false branch. Two operations are equal when their
 * position sets and expression types match.
 */
package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.TypeScriptTypePredicateTypeImpl;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardChecker;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardUtil;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;

import gnu.trove.TIntHashSet;

import org.jetbrains.annotations.NotNull;

/**
 * Narrows types based on predicates of kind {@code someName is CheckedType}.
 */
public final class JSNarrowTypeByTypePredicateOperation extends JSConditionalTypeOperationBase {

  /**
   * Marker in the argument set for a value passed as the receiver. Being -1, it cannot clash with
   * a parameter index, because those are required to be non-negative below.
   */
  public static final int THIS_ARGUMENT = -1;

  @NotNull private final TIntHashSet myPredicateCandidateArguments;
  @NotNull private final JSType myExpressionType;

  public JSNarrowTypeByTypePredicateOperation(@NotNull JSTypeOperation prev,
                                              @NotNull JSExpression expression,
                                              @NotNull TIntHashSet arguments,
                                              boolean assumeTrue) {
    super(prev, assumeTrue);
    myExpressionType = JSTypeGuardUtil.getOperationType(expression);
    myPredicateCandidateArguments = arguments;
  }

  @NotNull
  @Override
  protected JSType applyForPrevType(@NotNull JSApplyTypeOperationContext context, @NotNull JSType type) {
    JSType expressionJSType = context.expandOperationType(myExpressionType);
    // When the call's type is not a predicate, nothing is narrowed.
    if (!(expressionJSType instanceof TypeScriptTypePredicateTypeImpl)) return type;
    TypeScriptTypePredicateTypeImpl typePredicate = (TypeScriptTypePredicateTypeImpl)expressionJSType;
    if (typePredicate.isThisParameter()) {
      if (!myPredicateCandidateArguments.contains(THIS_ARGUMENT)) return type;
    } else {
      int index = typePredicate.getParameterIndex();
      // A negative index is rejected, so a predicate on a parameter can never match the
      // THIS_ARGUMENT marker.
      if (index < 0 || !myPredicateCandidateArguments.contains(index)) return type;
    }

    JSType guardType = JSTypeGuardChecker.getExactType(typePredicate.getGuardType());
    // A guard type with no exact type leaves the value unchanged.
    if (guardType == null) return type;
    // An any value tested against a function or object guard is left unchanged on both branches.
    if (JSTypeGuardUtil.isSourceTypeAnyAndTargetTypeFunctionOrObject(JSTypeGuardUtil.unwrapType(type), guardType)) {
      return type;
    }
    // On the false branch any stays any; only the true branch narrows it to the guard type.
    if (!myAssumeTrue && JSTypeGuardUtil.unwrapType(type) instanceof JSAnyType) return type;

    // Narrowing uses subtyping under the context's subtyping settings as the relation between the
    // value's parts and the guard type.
    JSType narrowedType = context.getNarrowedType(type,
                                                  guardType,
                                                  myAssumeTrue,
                                                  (el1, el2) -> TypeScriptTypeRelations.isTypeSubtypeOf(el1, el2, context.getSubtypingProcessingContext()));
    return context.processNeverType(type, narrowedType);
  }

  @Override
  protected boolean checkOwnEquality(@NotNull JSTypeOperation sameTypeOperation) {
    // The cast relies on the caller passing an operation of this same class.
    JSNarrowTypeByTypePredicateOperation operation = (JSNarrowTypeByTypePredicateOperation)sameTypeOperation;
    return myPredicateCandidateArguments.equals(operation.myPredicateCandidateArguments) &&
           checkTypeEquals(myExpressionType, operation.myExpressionType);
  }
}
