package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;

/** A type that names declarations in code (a class, an interface, an alias, an enum): those declarations. */
public interface JSTypeWithDeclarations extends JSType {
  /**
   * Empty when there is nothing, never null.
   */
  @NotNull
  Collection<PsiElement> getDeclarations();
}
