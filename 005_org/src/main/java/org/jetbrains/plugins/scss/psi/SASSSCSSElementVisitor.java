package org.jetbrains.plugins.scss.psi;

import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

/**
 * A visitor of Sass and SCSS elements.
 */
public class SASSSCSSElementVisitor extends PsiElementVisitor {
  public void visitVariableDeclaration(@NotNull SassScssVariableDeclaration declaration) {
    // Falls back to visitElement, so visitors that don't override this still reach variable
    // declarations.
    visitElement(declaration);
  }
}
