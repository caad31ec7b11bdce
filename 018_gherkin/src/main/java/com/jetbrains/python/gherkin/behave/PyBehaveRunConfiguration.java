/*
 * Runs behave tests: the configuration takes its name from the message bundle and, on launch,
 * builds a BDD command-line state that runs the behave helper. Scenario selection is stored only
 * as scenario name strings.
 */
package com.jetbrains.python.gherkin.behave;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.project.Project;
import com.jetbrains.python.PythonHelper;
import com.jetbrains.python.gherkin.PyBDDBundle;
import com.jetbrains.python.gherkin.bddConfiguration.PyBDDRunConfiguration;
import com.jetbrains.python.gherkin.bddConfiguration.PyBDDTestCommandLineState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.cucumber.psi.GherkinStepsHolder;

public class PyBehaveRunConfiguration extends PyBDDRunConfiguration<PyBehaveRunConfiguration> {

  PyBehaveRunConfiguration(@NotNull Project project, @NotNull ConfigurationFactory factory) {
    super(project, factory, PyBDDBundle.message("com.jetbrains.python.gherkin.configuration.behave.name"));
  }

  @Nullable
  @Override
  public RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment environment) throws ExecutionException {
    return new PyBDDTestCommandLineState(this, environment, PythonHelper.BEHAVE);
  }


  @Override
  public void setScenarios(@NotNull GherkinStepsHolder... scenarios) {
    // Names are copied in the order given into an array of the same length, so an empty call
    // stores an empty array rather than null.
    final String[] scenarioNames = new String[scenarios.length];
    for (int i = 0; i < scenarios.length; i++) {
      scenarioNames[i] = scenarios[i].getScenarioName();
    }
    setScenariosAsString(scenarioNames);
  }
}
