/*
 * Connects a PyBDDFramework to the Cucumber plugin's step-definition creation: it makes new Python
 * step files, decides which files may receive a new step, and picks default names and folders.
 * createStepDefinitionContainer records each new file in a static map keyed by framework.
 * createStepDefinition then accepts that file even if the framework would not yet recognise it as
 * a step file, and clears the entry once the step is written.
 */
package com.jetbrains.python.gherkin;

import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.hash.HashMap;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.Map;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.cucumber.StepDefinitionCreator;
import org.jetbrains.plugins.cucumber.psi.GherkinFeature;
import org.jetbrains.plugins.cucumber.psi.GherkinFile;
import org.jetbrains.plugins.cucumber.psi.GherkinStep;

class PyBDDStepDefinitionCreator implements StepDefinitionCreator {

  /**
   * Accepts names of one or more characters with no whitespace and no '|'; "login_steps" matches,
   * while "my steps" and "" do not.
   */
  private static final Pattern VALID_FILE_NAME = Pattern.compile("^[^\\s|]+$");

  @NotNull
  private final PyBDDFramework myFramework;
  // Remembers the file each framework created last, so the step goes there even before it looks like a step file
  private static final Map<PyBDDFramework, PsiFile> lastCreatedFiles = new HashMap<PyBDDFramework, PsiFile>();

  PyBDDStepDefinitionCreator(@NotNull final PyBDDFramework framework) {
    myFramework = framework;
  }

  @NotNull
  @Override
  public PsiFile createStepDefinitionContainer(@NotNull PsiDirectory dir, @NotNull String name) {
    // Creating the file, initialising it and recording it all happen inside one write action;
    // ".py" is appended, so "steps" becomes "steps.py".
    final PsiFile file = WriteAction.compute( () -> {
      PsiFile file1 = dir.createFile(String.format("%s.py", name));
      myFramework.initStepDefinitionFile(file1);
      lastCreatedFiles.put(myFramework, file1);
      return file1;
    });
    return file;
  }

  @Override
  public boolean createStepDefinition(@NotNull final GherkinStep step, @NotNull final PsiFile file) {
    final Project project = file.getProject();
    TypeEvalContext context = TypeEvalContext.deepCodeInsight(project);
    // True only for the file this framework created most recently whose step has not been written
    // yet.
    boolean createdForThisFramework = file.equals(lastCreatedFiles.get(myFramework));
    if (!(file instanceof PyFile) || !(createdForThisFramework || myFramework.isFileMayBeStepDefinition((PyFile)file, context))) {
      return false;
    }
    myFramework.createStepDefinition(step, file);
    // After the first step, the file has to pass the framework's own check to receive later steps.
    lastCreatedFiles.remove(myFramework);
    return true;
  }

  @Override
  public boolean validateNewStepDefinitionFileName(@NotNull Project project, @NotNull String fileName) {
    return VALID_FILE_NAME.matcher(fileName).matches();
  }

  @NotNull
  @Override
  public PsiDirectory getDefaultStepDefinitionFolder(@NotNull GherkinStep step) {
    final PsiFile file = step.getContainingFile();
    if (file instanceof GherkinFile) {
      // Feature files let the framework choose the folder; any other file falls back to its own
      // directory.
      return myFramework.getDefaultStepDefinitionFolder((GherkinFile) file);
    }
    return file.getContainingDirectory();
  }

  @NotNull
  @Override
  public String getStepDefinitionFilePath(@NotNull PsiFile file) {
    return file.getVirtualFile().getPath();
  }

  @NotNull
  @Override
  public String getDefaultStepFileName(@NotNull final GherkinStep step) {
    GherkinFeature feature = PsiTreeUtil.getParentOfType(step, GherkinFeature.class);
    if (feature != null) {
      // The step file is named after the feature's file, so "login.feature" gives "login"; steps
      // outside a feature get "steps".
      return feature.getContainingFile().getVirtualFile().getNameWithoutExtension();
    }
    return "steps";
  }
}
