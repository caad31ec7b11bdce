package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An element with an initializer ("= value").
 */
public interface JSInitializerOwner extends JSElement {
  @Nullable
  String getName();

  /** The initializer, read from the stub where the element was made from one (from the tree here). */
  @Nullable
  default JSExpression getInitializerOrStub() {
    // By default this reads the tree; an element made from a stub overrides it to read the stub.
    return getInitializer();
  }

  /** Whether the element itself has an initializer (not through a pattern it is in). */
  default boolean hasOwnInitializer() {
    // By default this is the same as getInitializer being non-null.
    return getInitializer() != null;
  }
  @Nullable
  JSExpression getInitializer();
}
