/*
 * Runs Lettuce features through the shared BDD run configuration, which launches the Lettuce
 * helper through PyBDDTestCommandLineState. Chosen scenarios are stored as numbers, not names:
 * setScenarios turns each one into its 1-based position among the feature's non-background
 * scenarios and stores those positions as strings.
 */
package com.jetbrains.python.gherkin.lettuce;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.project.Project;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.jetbrains.python.PythonHelper;
import com.jetbrains.python.gherkin.PyBDDBundle;
import com.jetbrains.python.gherkin.bddConfiguration.PyBDDRunConfiguration;
import com.jetbrains.python.gherkin.bddConfiguration.PyBDDTestCommandLineState;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.cucumber.psi.GherkinFeature;
import org.jetbrains.plugins.cucumber.psi.GherkinScenario;
import org.jetbrains.plugins.cucumber.psi.GherkinStepsHolder;

class PyLettuceRunConfiguration extends PyBDDRunConfiguration<PyLettuceRunConfiguration> {

  PyLettuceRunConfiguration(@NotNull final Project project, @NotNull final ConfigurationFactory configurationFactory) {
    super(project, configurationFactory, PyBDDBundle.message("com.jetbrains.python.gherkin.configuration.lettuce.name"));
  }

  @Nullable
  @Override
  public RunProfileState getState(@NotNull final Executor executor, @NotNull final ExecutionEnvironment environment)
    throws ExecutionException {
    return new PyBDDTestCommandLineState(this, environment, PythonHelper.LETTUCE);
  }

  @Override
  public void setScenarios(@NotNull final GherkinStepsHolder... scenarios) {

    // The set drops duplicates, for example two selected holders with the same name that map to
    // one position. Because it is a HashSet, the stored strings come out in no guaranteed order.
    final Set<String> scenariosSet = new HashSet<String>(scenarios.length);
    for (final GherkinStepsHolder scenario : scenarios) {
      final int order = getScenarioOrderNumber(scenario);
      // A holder outside a feature, or whose name matches nothing, yields -1 and is skipped. If
      // every holder is skipped, an empty array is stored.
      if (order != -1) {
        scenariosSet.add(Integer.toString(order));
      }
    }

    setScenariosAsString(ArrayUtil.toStringArray(scenariosSet));
  }

  /**
   * Matches by scenario name, so the first holder with an equal name wins. The count starts at 1
   * and rises only after a non-background GherkinScenario; background holders and other kinds of
   * holder leave it unchanged. Example: for Background, A, B, selecting B skips Background, moves
   * to 2 after A, and returns 2.
   */
  private static int getScenarioOrderNumber(@NotNull final GherkinStepsHolder scenario) {
    int orderNumber = 1;
    final GherkinFeature feature = PsiTreeUtil.getParentOfType(scenario, GherkinFeature.class);
    if (feature == null) {
      return -1;
    }
    for (final GherkinStepsHolder holder : feature.getScenarios()) {
      if (holder.getScenarioName().equals(scenario.getScenarioName())) {
        return orderNumber;
      }
      if (holder instanceof GherkinScenario && !((GherkinScenario)holder).isBackground()) {
        orderNumber += 1;
      }
    }
    return -1;
  }
}
