package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.guard.JSTypeFacts;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardUtil;
import org.jetbrains.annotations.NotNull;

/**
 * Narrows a union by the truthiness of one of its properties ("if (x.error)"): only the members whose property can be
 * truthy (or falsy) remain.
 */
public class TypeScriptNarrowTypeByDiscriminantTruthinessOperation extends JSConditionalTypeOperationBase {
  @NotNull protected final String myPropertyName;

  public TypeScriptNarrowTypeByDiscriminantTruthinessOperation(@NotNull JSTypeOperation prev, @NotNull String propertyName, boolean assumeTrue) {
    super(prev, assumeTrue);
    myPropertyName = propertyName;
  }

  /**
   * This method is final, so subclasses can change only the discriminant check and the narrowing
   * step.
   */
  @NotNull
  @Override
  protected final JSType applyForPrevType(@NotNull JSApplyTypeOperationContext context, @NotNull JSType type) {
    // Here the type is its own top owner. A property that does not tell the members apart leaves
    // the type as it was.
    if (!checkDiscriminant(context, type, type)) return type;
    return narrowTypeByDiscriminantTruthiness(context, type);
  }

  /**
   * Whether the property discriminates the members of the owner type.
   */
  protected boolean checkDiscriminant(@NotNull JSApplyTypeOperationContext context, @NotNull JSType type, @NotNull JSType topOwnerType) {
    return JSTypeGuardUtil.checkReferenceDiscriminantType(context, type, topOwnerType, myPropertyName);
  }

  @NotNull
  protected JSType narrowTypeByDiscriminantTruthiness(@NotNull JSApplyTypeOperationContext context, @NotNull JSType type) {
    // For example, a member whose property is the literal false stays in the falsy branch and
    // drops out of the truthy one.
    JSTypeFacts.SimpleFact fact = myAssumeTrue ? JSTypeFacts.SimpleFact.Truthy : JSTypeFacts.SimpleFact.Falsy;
    return context.narrowTypeByDiscriminant(type, myPropertyName, propertyType ->
      JSTypeFacts.TYPE_FACTS.getTypeWithFact(propertyType, fact, context.getContextReference(), context.strictNullChecks()));
  }

  @Override
  protected boolean checkOwnEquality(@NotNull JSTypeOperation sameTypeOperation) {
    // Expects an operation of this class; only the property name is compared.
    return myPropertyName.equals(((TypeScriptNarrowTypeByDiscriminantTruthinessOperation)sameTypeOperation).myPropertyName);
  }
}
