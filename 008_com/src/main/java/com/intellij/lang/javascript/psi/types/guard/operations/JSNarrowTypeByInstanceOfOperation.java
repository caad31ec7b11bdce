package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSDecoratedType.TypeDecoration;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardChecker;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import org.jetbrains.annotations.NotNull;

import java.util.Objects;
import java.util.Set;

/**
 * Narrows by "x instanceof C": where it holds, to the instances of C (or the members derived from it); where not, without
 * those members.
 */
public final class JSNarrowTypeByInstanceOfOperation extends JSConditionalTypeOperationBase {
  @NotNull private final JSExpression myConstructorExpression;

  public JSNarrowTypeByInstanceOfOperation(@NotNull JSTypeOperation prev, @NotNull JSExpression constructorExpression, boolean assumeTrue) {
    super(prev, assumeTrue);
    myConstructorExpression = constructorExpression;
  }

  @NotNull
  @Override
  protected JSType applyForPrevType(@NotNull JSApplyTypeOperationContext context, @NotNull JSType type) {
    JSType constructorType = context.getExpressionTypeForTypeGuard(myConstructorExpression);
    // A constructor of unknown type cannot narrow anything.
    if (constructorType == null) return type;
    JSType instanceType = getInstanceType(constructorType);
    // Candidate members are kept or dropped by whether they derive from the instance type.
    JSType result = context.getNarrowedType(type, instanceType, myAssumeTrue, (candidate, checkType) ->
      TypeScriptTypeRelations.isTypeDerivedFrom(candidate, checkType, context.getSubtypingProcessingContext()));
    return context.processNeverType(type, result);
  }

  /**
   * The type of the instances the constructor creates: the instance side of a class or function.
   */
  @NotNull
  private static JSType getInstanceType(@NotNull JSType constructorType) {
    JSType exact = JSTypeGuardChecker.getExactType(constructorType);
    // A class reference is typed as the class's static side; instanceof tests the instance side.
    if (exact instanceof JSNamespace && ((JSNamespace)exact).getJSContext() == JSContext.STATIC) {
      return JSNamedTypeFactory.copyWithJSContext((JSNamespace)exact, JSContext.INSTANCE);
    }
    // Falls back to the exact type, or, if there is none, to the constructor's type as given.
    return exact != null ? exact : constructorType;
  }

  @Override
  protected boolean checkOwnEquality(@NotNull JSTypeOperation sameTypeOperation) {
    // Two operations test the same condition only if their constructor expressions are equal.
    return Objects.equals(myConstructorExpression, ((JSNarrowTypeByInstanceOfOperation)sameTypeOperation).myConstructorExpression);
  }

  @NotNull
  @Override
  protected Set<TypeDecoration> inferTypeDecoratorsImpl(@NotNull JSInferDecoratorsContext context) {
    Set<TypeDecoration> prev = super.inferTypeDecoratorsImpl(context);
    // An instance of anything is an object: neither null nor undefined.
    return myAssumeTrue ? mergeSimilarDecorators(JSTypeGuardChecker.NOTNULL_NOTUNDEFINED, prev) : prev;
  }
}
