/*
 * Removes a type annotation: the descriptor's element is the annotation, and the colon token among
 * its parent's direct children is deleted before the annotation itself. If the parent has no colon
 * child, the fix changes nothing, so the annotation is never left without its colon or the colon
 * without its annotation.
 */
package com.intellij.lang.typescript.inspection;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElementFactory;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class TypescriptRemoveTypeDeclarationQuickFix implements LocalQuickFix {
  @Nls
  @NotNull
  @Override
  public String getFamilyName() {
    return JSBundle.message("typescript.remove.type.declaration");
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    final PsiElement element = descriptor.getPsiElement();
    final ASTNode variableNode = element.getParent().getNode();
    final ASTNode colonNode = variableNode.findChildByType(JSTokenTypes.COLON);
    if (colonNode == null) {
      return;
    }
    variableNode.removeChild(colonNode);
    JSElementFactory.removeElement(element);
  }
}
