package org.jetbrains.plugins.scss.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssNamedElement;

import org.jetbrains.annotations.Nullable;

/**
 * A variable declaration: $name: value, maybe with !default or !global.
 */
public interface SassScssVariableDeclaration extends CssNamedElement {
  /** True for a declaration at the top level of a style sheet. */
  boolean isGlobal();

  /** The variable being declared ($name). */
  @Nullable
  PsiElement getNameIdentifier();

  /** The value, or null when there is none. */
  @Nullable
  PsiElement getValue();
}
