package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An element of a parameter list: a parameter or a destructuring parameter.
 */
public interface JSParameterListElement extends JSElement {
  /** Whether it is "...rest". */
  boolean isRest();

  /** Whether it is optional ("x?", or with a default). */
  boolean isOptional();
}
