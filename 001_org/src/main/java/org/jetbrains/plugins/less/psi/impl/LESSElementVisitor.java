package org.jetbrains.plugins.less.psi.impl;

import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

/**
 * A visitor of LESS elements.
 */
public class LESSElementVisitor extends PsiElementVisitor {
  /**
   * Falls back to visitElement, so visitors that do not override this still reach variables.
   */
  public void visitLESSVariable(@NotNull LESSVariableImpl variable) {
    visitElement(variable);
  }
}
