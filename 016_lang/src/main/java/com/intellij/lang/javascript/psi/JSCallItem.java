/*
 * Lets type code ask any call site for its argument types, explicit type arguments, qualifier type
 * and PSI context. Every member except getPsiContext has a default that reports nothing (an empty
 * list, an empty array or null), and new-expression detection is a plain instanceof test.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.psi.PsiElement;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides access for methods encapsulating calls like `foo()` or `((x: Foo) => Foo)()`
 */
public interface JSCallItem {

  /**
   * Returns call arguments types
   */
  default @NotNull List<@Nullable JSType> getArgumentTypes(boolean contextual) {
    return Collections.emptyList();
  }

  default boolean isNewExpression() {
    // An implementation that is not a JSNewExpression gets false here unless it overrides the
    // method.
    return this instanceof JSNewExpression;
  }

  @NotNull
  default JSTypeDeclaration[] getTypeArguments() {
    return JSTypeDeclaration.EMPTY_ARRAY;
  }

  @Nullable
  PsiElement getPsiContext();

  @Nullable
  default JSType getQualifierType() {
    return null;
  }
}
