package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An element with an initializer ("= value").
 */
public interface JSInitializerOwner extends JSElement {
  @Nullable
  JSExpression getInitializer();
}
