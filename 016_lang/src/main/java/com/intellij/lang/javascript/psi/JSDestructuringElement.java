package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "[a, b] = value" of a variable declaration: a pattern and its initializer.
 */
public interface JSDestructuringElement extends JSStatement, JSInitializerOwner, JSTypeDeclarationOwner {
  /** The pattern ("{a, b}" of "const {a, b} = o"). */
  @Nullable
  JSDestructuringContainer getTarget();
}
