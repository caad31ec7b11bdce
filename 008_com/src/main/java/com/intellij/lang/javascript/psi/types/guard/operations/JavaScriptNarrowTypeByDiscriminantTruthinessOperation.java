/*
 * Narrows a type on a truthy discriminant property by adding that property to the type, using an
 * optional navigation element and the context reference. The discriminant check applies only when
 * that element is a reference expression whose resolve is not strict.
 */
package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardUtil;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JavaScriptNarrowTypeByDiscriminantTruthinessOperation extends TypeScriptNarrowTypeByDiscriminantTruthinessOperation {

  @Nullable private final PsiElement myNavigationElement;

  public JavaScriptNarrowTypeByDiscriminantTruthinessOperation(@NotNull JSTypeOperation prev,
                                                               @NotNull String propertyName,
                                                               @Nullable PsiElement navigationElement) {
    // The flag passed here is fixed to true for every instance of this operation.
    super(prev, propertyName, true);
    myNavigationElement = navigationElement;
  }

  @NotNull
  @Override
  protected JSType narrowTypeByDiscriminantTruthiness(@NotNull JSApplyTypeOperationContext context, @NotNull JSType type) {
    // Instead of filtering union members, the named property is added to the type, with the
    // navigation element and the context reference.
    return JSTypeGuardUtil.appendProperty(type, myPropertyName, myNavigationElement, context.getContextReference());
  }

  @Override
  protected boolean checkDiscriminant(@NotNull JSApplyTypeOperationContext context,
                                      @NotNull JSType type,
                                      @NotNull JSType topOwnerType) {
    // The type arguments are ignored. A null or non-reference navigation element always fails this
    // check.
    return myNavigationElement instanceof JSReferenceExpression &&
           !JSAppendReferencedPropertyToTypeOperation.isResolveStrict((JSReferenceExpression)myNavigationElement);
  }
}
