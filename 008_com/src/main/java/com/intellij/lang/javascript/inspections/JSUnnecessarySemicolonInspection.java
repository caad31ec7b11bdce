package com.intellij.lang.javascript.inspections;

import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSEmptyStatement;
import com.intellij.lang.javascript.validation.fixes.RemoveASTNodeFix;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

/** A semicolon standing alone as a statement of a block or of the file (not the body of an if or a loop). */
public class JSUnnecessarySemicolonInspection extends JSInspection {
  @NotNull
  @Override
  protected PsiElementVisitor createVisitor(ProblemsHolder holder, LocalInspectionToolSession session) {
    return new JSElementVisitor() {
      @Override
      public void visitElement(PsiElement element) {
        if (!(element instanceof JSEmptyStatement)) return;
        PsiElement parent = element.getParent();
        // As the body of an if or a loop the lone semicolon is needed by the syntax. Only those
        // directly in a block or the file are reported.
        if (!(parent instanceof JSBlockStatement || parent instanceof PsiFile)) return;
        // The fix removes just this node, from it to itself.
        holder.registerProblem(element, JSBundle.message("js.unnecessary.semicolon"),
                               new RemoveASTNodeFix("js.unnecessary.semicolon.fix", false, element.getNode(), element.getNode()));
      }
    };
  }
}
