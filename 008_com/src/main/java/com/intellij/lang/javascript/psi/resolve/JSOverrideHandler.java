package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * Takes the members of one supertype that a member overrides or implements.
 */
public interface JSOverrideHandler {
  /**
   * @param elements  the members of the supertype with the member's name
   * @param scope     the supertype
   * @param className the supertype's qualified name
   * @return false to stop going up the hierarchy
   */
  boolean process(@NotNull List<JSPsiElementBase> elements, PsiElement scope, String className);
}
