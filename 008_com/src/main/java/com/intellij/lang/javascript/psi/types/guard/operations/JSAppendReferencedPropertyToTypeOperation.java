package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSReferenceExpression;
import org.jetbrains.annotations.NotNull;

/**
 * Helpers for adding a property that the code tests ("if (x.foo)") to the type of its qualifier in plain JavaScript.
 */
public final class JSAppendReferencedPropertyToTypeOperation {
  /**
   * Only static helpers; never instantiated.
   */
  private JSAppendReferencedPropertyToTypeOperation() {
  }

  /**
   * Whether the reference resolves to a declaration; the tested property is then known already and is not added.
   */
  public static boolean isResolveStrict(@NotNull JSReferenceExpression reference) {
    // Any declaration the reference resolves to counts, whatever its kind.
    return reference.resolve() != null;
  }
}
