package com.jetbrains.python.gherkin;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.jetbrains.python.psi.PyDecorator;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.cucumber.psi.GherkinFile;
import org.jetbrains.plugins.cucumber.psi.GherkinStep;

/**
 * Framework interface.
 */
public interface PyBDDFramework {

  /**
   * Wraps an existing decorator as a step definition. The overload taking a GherkinStep writes new
   * code into a file instead.
   */
  @NotNull
  PyStepDefinition createStepDefinition(@NotNull PyDecorator decorator, @NotNull TypeEvalContext context);

  @NotNull
  String getFrameworkName();

  /**
   * Callers in this package pass importedAlso as false when checking decorators for renaming and
   * unused-symbol suppression.
   */
  boolean isStepDefinition(@NotNull PyDecorator decorator, boolean importedAlso, @NotNull TypeEvalContext context);

  void initStepDefinitionFile(@NotNull final PsiFile file);

  /**
   * Writes a definition for the given step into the file. The overload taking a decorator only
   * wraps existing code.
   */
  void createStepDefinition(@NotNull final GherkinStep step, @NotNull final PsiFile file);

  /**
   * Checks if file is loaded by framework
   *
   * @param file    file to check
   * @param context context to perform resolve in
   * @return true if file is loaded by framework
   */
  boolean isFrameworkStepDefinition(@NotNull PyFile file, @NotNull TypeEvalContext context);

  /**
   * @param file feature file
   * @return folder were this file is living in or any other default directory
   */
  @NotNull
  PsiDirectory getDefaultStepDefinitionFolder(@NotNull final GherkinFile file);

  /**
   * @return decorators (which is step definitions)
   */
  @NotNull
  Collection<PyDecorator> findStepDefDecorators(@NotNull Project project,
                                                   @NotNull GlobalSearchScope scope,
                                                   @NotNull TypeEvalContext context);


  /**
   * @param file    file to check
   * @param context context to perform resolve in
   * @return checks if there chance that this file is used as step definition
   */
  boolean isFileMayBeStepDefinition(@NotNull PyFile file, @NotNull TypeEvalContext context);

  /**
   * @param module module to test
   * @return true if there is reason to disable framework
   */
  boolean isExplicitlyNotRecommended(@NotNull Module module);

  /**
   * @return list of params (name and type) required by step definition.
   */
  @NotNull
  List<Pair<String, String>> getStepDefinitionRequiredParams();
}
