package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A field declared as a variable in a class body.
 */
public interface JSFieldVariable extends JSElementBase, JSInitializerOwner, JSTypeDeclarationOwner {
  /** Whether it is declared const (or readonly). */
  default boolean isConst() {
    return false;
  }

  /**
   * Uses getInitializer, not getInitializerOrStub, so only the initializer in the tree counts.
   */
  default boolean hasInitializer() {
    return getInitializer() != null;
  }
}
