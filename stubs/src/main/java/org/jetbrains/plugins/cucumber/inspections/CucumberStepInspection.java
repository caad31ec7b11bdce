// Stand-in for the IDE's Cucumber plug-in: reports steps no step definition defines, offering to create one.
package org.jetbrains.plugins.cucumber.inspections;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import org.jetbrains.plugins.cucumber.psi.GherkinStep;

public class CucumberStepInspection extends LocalInspectionTool {
  @Override
  public PsiElementVisitor buildVisitor(ProblemsHolder holder, boolean isOnTheFly) {
    return new PsiElementVisitor() {
      @Override
      public void visitElement(PsiElement element) {
        if (!(element instanceof GherkinStep) || ((GherkinStep)element).getStepName().isEmpty()) return;
        for (PsiReference reference : element.getReferences()) {
          if (reference.resolve() == null) {
            holder.registerProblem(element, "Undefined step reference: " + ((GherkinStep)element).getStepName(), new CucumberCreateStepFix());
          }
        }
      }
    };
  }
}
