package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSDecoratedType.TypeDecoration;
import org.jetbrains.annotations.NotNull;

import java.util.Collections;
import java.util.Set;

/**
 * No narrowing: the type stays as it is. Also marks a flow cycle whose type is still being computed.
 */
public final class JSEmptyOperation implements JSTypeOperation {
  /**
   * The only instance; the constructor is private, so identity comparison works.
   */
  public static final JSEmptyOperation NO_OPERATION = new JSEmptyOperation();

  private JSEmptyOperation() {
  }

  @NotNull
  @Override
  public JSType apply(@NotNull JSApplyTypeOperationContext context, @NotNull JSType type) {
    return type;
  }

  @NotNull
  @Override
  public Set<TypeDecoration> inferTypeDecorators(@NotNull JSInferDecoratorsContext context) {
    // Nothing is known about nullability here: no marks.
    return Collections.emptySet();
  }

  @Override
  public String toString() {
    return getName();
  }
}
