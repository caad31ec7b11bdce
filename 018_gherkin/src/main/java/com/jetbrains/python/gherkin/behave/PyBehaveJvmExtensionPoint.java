/*
 * Adapts the shared Python BDD extension point to behave. The constructor registers the behave
 * package, every step decorator name in lower and capitalized form, and a "context" parameter
 * typed as behave.runner.Context. Step handling reads the step matcher each Python file declares.
 * When steps are generated, they go into a "steps" folder next to the feature file, which is
 * created if it is absent. Each new step file is seeded with a wildcard behave import and a call
 * that selects the "re" matcher.
 */
package com.jetbrains.python.gherkin.behave;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.jetbrains.python.gherkin.PyBDDCreationTools;
import com.jetbrains.python.gherkin.PyBDDPackageInfo;
import com.jetbrains.python.gherkin.PyCucumberJvmExtensionPoint;
import com.jetbrains.python.gherkin.PyStepDefinition;
import com.jetbrains.python.gherkin.matchers.PyBDDMatcher;
import com.jetbrains.python.psi.LanguageLevel;
import com.jetbrains.python.psi.PyArgumentList;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyDecorator;
import com.jetbrains.python.psi.PyElementGenerator;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.types.TypeEvalContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.cucumber.psi.GherkinFile;
import org.jetbrains.plugins.cucumber.psi.GherkinStep;

public class PyBehaveJvmExtensionPoint extends PyCucumberJvmExtensionPoint {
  static final String STEPS_FOLDER_NAME = "steps";
  static final String PACKAGE_NAME = "behave";

  PyBehaveJvmExtensionPoint() {
    super(new PyBDDPackageInfo(PACKAGE_NAME), PyBehaveStepDecorator.getAllPossibleDecoratorNames(), Pair.create("context", "behave.runner.Context"));
  }


  @NotNull
  @Override
  protected PyBDDMatcher getBDDMatcherByFile(@NotNull final PsiFile file) {
    // getRegexpMatcher can return null when the file declares no recognizable matcher; RE is then
    // used, so this method never returns null as its annotation promises.
    final PyBDDMatcher matcher = PyBehaveUtils.getRegexpMatcher(file);
    return matcher != null ? matcher : PyBDDMatcher.RE;
  }

  @NotNull
  @Override
  public PsiDirectory getDefaultStepDefinitionFolder(@NotNull final GherkinFile featureFile) {
    final PsiDirectory directory = featureFile.getContainingDirectory();
    final PsiDirectory stepsDirectory = directory.findSubdirectory(STEPS_FOLDER_NAME);
    if (stepsDirectory != null) {
      return stepsDirectory;
    }

    // Creating a directory changes the PSI tree, so it must run inside a write action; the created
    // directory is not kept from the lambda and is looked up again below.
    ApplicationManager.getApplication().runWriteAction(() -> directory.createSubdirectory(STEPS_FOLDER_NAME));

    final PsiDirectory result = directory.findSubdirectory(STEPS_FOLDER_NAME);
    assert result != null : "Newly created directory is not found";

    return result;
  }

  @NotNull
  @Override
  public PyStepDefinition createStepDefinition(@NotNull final PyDecorator decorator, @NotNull final TypeEvalContext context) {
    return new PyBehaveStepDefinition(decorator, context);
  }

  @Override
  public boolean isStepDefinition(@NotNull final PyDecorator possibleStepDefinition, final boolean ensureRegexpCouldBeUsed,
                                  @NotNull final TypeEvalContext context) {
    // The parent's verdict is computed first but can still be overridden by the matcher checks
    // that follow.
    final boolean parentResult = super.isStepDefinition(possibleStepDefinition, ensureRegexpCouldBeUsed, context);

    final PyFile pyFile = (PyFile)possibleStepDefinition.getContainingFile();
    final PyBDDMatcher matcher = PyBehaveUtils.getRegexpMatcher(pyFile);
    // A file with no detectable matcher rejects every decorator, whatever the parent decided.
    if (matcher == null) {
      return false; //No matcher => no step definition
    }

    // When the caller needs regexp support, only files using the RE matcher qualify: a decorator
    // the parent accepts in a file with another matcher still yields false.
    if (ensureRegexpCouldBeUsed) {
      return (parentResult && (PyBDDMatcher.RE == matcher));
    }
    return parentResult;
  }

  @Override
  public void initStepDefinitionFile(@NotNull final PsiFile file) {
    PyBDDCreationTools.addImportToFile(file, "from " + PACKAGE_NAME + " import *");
    final Project project = file.getProject();
    final PyElementGenerator generator = PyElementGenerator.getInstance(project);
    // Builds an empty use_step_matcher() call; the "re" argument is added only when the generated
    // call exposes an argument list.
    final PyCallExpression stepMatcher = generator.createCallExpression(LanguageLevel.forElement(file), "use_step_matcher");
    final PyArgumentList argumentList = stepMatcher.getArgumentList();
    if (argumentList != null) {
      argumentList.addArgument(generator.createStringLiteralFromString("re"));
    }

    // Surrounding newlines keep the matcher call on its own line after the import; reformat then
    // normalizes the layout of the whole file.
    file.add(generator.createNewLine());
    file.add(stepMatcher);
    file.add(generator.createNewLine());
    CodeStyleManager.getInstance(project).reformat(file);
  }


  @NotNull
  @Override
  protected String getDecoratorName(@NotNull final GherkinStep step) {
    // The step keyword is compared case-insensitively with each decorator name, so a "Given" step
    // maps to "given"; a keyword matching none falls back to "step".
    return PyBehaveStepDecorator.getDecoratorRecommendedForStep(step).getDecoratorName();
  }
}
