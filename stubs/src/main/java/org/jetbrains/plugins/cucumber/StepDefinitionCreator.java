// Stand-in for the IDE's Cucumber plug-in: writes step definitions for undefined steps, into an existing or a new file.
package org.jetbrains.plugins.cucumber;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import org.jetbrains.plugins.cucumber.psi.GherkinStep;

public interface StepDefinitionCreator {
  /** Creates the file (name without extension) in the folder. */
  PsiFile createStepDefinitionContainer(PsiDirectory dir, String name);

  /** Writes a definition of the step into the file; false when the file does not take it. */
  boolean createStepDefinition(GherkinStep step, PsiFile file);

  boolean validateNewStepDefinitionFileName(Project project, String fileName);

  PsiDirectory getDefaultStepDefinitionFolder(GherkinStep step);

  String getStepDefinitionFilePath(PsiFile file);

  String getDefaultStepFileName(GherkinStep step);
}
