package com.intellij.lang.ecmascript6.psi;
import org.jetbrains.annotations.NotNull;

/**
 * A dynamic import ("import(\"m\")").
 */
public interface ES6ImportCall extends com.intellij.lang.javascript.psi.JSExpression {
  /** The modules a dynamic import names (none is known without a string argument). */
  @NotNull
  default java.util.Collection<com.intellij.psi.PsiElement> resolveReferencedElements() {
    // The shared empty list is immutable, so callers must not add to it; resolving implementations
    // override this.
    return java.util.Collections.emptyList();
  }

}
