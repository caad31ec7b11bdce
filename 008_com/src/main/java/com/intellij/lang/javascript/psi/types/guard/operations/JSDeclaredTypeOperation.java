/*
 * Provides a single shared operation whose result ignores the incoming type and is the context's
 * declared type; it contributes no type decorators.
 */
package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSDecoratedType.TypeDecoration;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class JSDeclaredTypeOperation implements JSTypeOperation {
  public static final JSDeclaredTypeOperation DECLARED_TYPE = new JSDeclaredTypeOperation();

  /**
   * Private, so DECLARED_TYPE is the only instance this class creates and callers reuse it.
   */
  private JSDeclaredTypeOperation() {
  }

  @NotNull
  @Override
  public JSType apply(@NotNull JSApplyTypeOperationContext context, @NotNull JSType type) {
    return context.getDeclaredType();
  }

  @NotNull
  @Override
  public Set<TypeDecoration> inferTypeDecorators(@NotNull JSInferDecoratorsContext context) {
    return Collections.emptySet();
  }

  @Override
  public String toString() {
    return getName();
  }
}
