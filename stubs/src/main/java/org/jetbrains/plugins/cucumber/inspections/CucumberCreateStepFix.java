// Stand-in for the IDE's Cucumber plug-in: creates a definition of an undefined step. Where the IDE lets the user pick the file, the
// stand-in takes, for the first framework that takes part, its first existing step definition file that accepts new definitions,
// else the file its creator names by default (created in its default folder when missing).
package org.jetbrains.plugins.cucumber.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import org.jetbrains.plugins.cucumber.CucumberJvmExtensionPoint;
import org.jetbrains.plugins.cucumber.OptionalStepDefinitionExtensionPoint;
import org.jetbrains.plugins.cucumber.StepDefinitionCreator;
import org.jetbrains.plugins.cucumber.psi.GherkinFile;
import org.jetbrains.plugins.cucumber.psi.GherkinStep;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class CucumberCreateStepFix implements LocalQuickFix {
  @Override
  public String getFamilyName() { return "Create step definition"; }

  @Override
  public void applyFix(Project project, ProblemDescriptor descriptor) {
    if (!(descriptor.getPsiElement() instanceof GherkinStep) || !(descriptor.getPsiElement().getContainingFile() instanceof GherkinFile)) return;
    GherkinStep step = (GherkinStep)descriptor.getPsiElement();
    GherkinFile featureFile = (GherkinFile)step.getContainingFile();
    for (CucumberJvmExtensionPoint extension : CucumberJvmExtensionPoint.EP_NAME.getExtensionList()) {
      if (extension instanceof OptionalStepDefinitionExtensionPoint &&
          !((OptionalStepDefinitionExtensionPoint)extension).participateInStepDefinitionCreation(step)) continue;
      StepDefinitionCreator creator = extension.getStepDefinitionCreator();
      List<PsiFile> files = new ArrayList<>(extension.getStepDefinitionContainers(featureFile));
      files.sort(Comparator.comparing(f -> f.getVirtualFile().getPath()));
      for (PsiFile file : files) {
        if (extension.isWritableStepLikeFile(file, file.getParent()) && creator.createStepDefinition(step, file)) return;
      }
      String name = creator.getDefaultStepFileName(step);
      if (!creator.validateNewStepDefinitionFileName(project, name)) continue;
      PsiDirectory dir = creator.getDefaultStepDefinitionFolder(step);
      PsiFile existing = dir.findFile(name + "." + extension.getStepFileType().getFileType().getDefaultExtension());
      PsiFile file = existing != null ? existing : creator.createStepDefinitionContainer(dir, name);
      if (creator.createStepDefinition(step, file)) return;
    }
  }
}
