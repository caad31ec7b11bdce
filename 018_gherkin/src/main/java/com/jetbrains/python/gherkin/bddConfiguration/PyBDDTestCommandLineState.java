/*
 * Prepares the process for a BDD test run. The base Python test command line gets the paths to run
 * and the scenario names as environment variables, plus the configuration's working directory.
 * Django settings are added when the module has a Django facet, and the extra arguments are split
 * on whitespace into test specs. The helper script to launch is given through the constructor.
 */
package com.jetbrains.python.gherkin.bddConfiguration;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.python.PythonHelper;
import com.jetbrains.python.testing.PythonTestCommandLineStateBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * BDD command line state
 *
 */
public final class PyBDDTestCommandLineState extends PythonTestCommandLineStateBase<PyBDDRunConfiguration<?>> {
  private static final Pattern SPACE = Pattern.compile("\\s+");
  @NotNull
  private final PythonHelper myRunner;
  @NotNull
  private final PyBDDRunConfiguration<?> mySimpleConfiguration;


  public PyBDDTestCommandLineState(@NotNull final PyBDDRunConfiguration<?> simpleConfiguration,
                                   @NotNull final ExecutionEnvironment env,
                                   @NotNull final PythonHelper runner) {
    super(simpleConfiguration, env);
    myRunner = runner;
    mySimpleConfiguration = simpleConfiguration;
  }

  @Override
  @NotNull
  protected PythonHelper getRunner() {
    return myRunner;
  }

  @NotNull
  @Override
  public GeneralCommandLine generateCommandLine() {
    final GeneralCommandLine line = super.generateCommandLine();
    // Values are joined with "|"; for example, paths ["a.feature", "features"] become
    // "a.feature|features", and an empty scenario list becomes an empty string.
    line.getEnvironment().put("PY_STUFF_TO_RUN", StringUtil.join(mySimpleConfiguration.getWhatRunSafe(), "|"));
    line.getEnvironment().put("SCENARIOS", StringUtil.join(mySimpleConfiguration.getScenariosAsString(), "|"));
    line.setWorkDirectory(mySimpleConfiguration.getWorkingDirectorySafe());
    return line;
  }

  @Override
  public void customizeEnvironmentVars(final Map<String, String> envs, boolean passParentEnvs) {
    super.customizeEnvironmentVars(envs, passParentEnvs);
    final Module module = myConfiguration.getModule();
    // Django settings are added only for modules with a Django facet, and other modules get just
    // the base variables.
    if (module != null && DjangoFacet.getInstance(module) != null) {
      DjangoUtil.addDjangoSettingsToEnv(module, envs);
    }
  }
  @NotNull
  @Override
  protected List<String> getTestSpecs() {
    final List<String> result = new ArrayList<>();
    final String arguments = mySimpleConfiguration.getAdditionalArguments();
    if (!arguments.isEmpty()) {
      // For example, "--tags smoke  -v" becomes ["--tags", "smoke", "-v"], because a run of
      // whitespace counts as one separator.
      result.addAll(Arrays.asList(SPACE.split(arguments)));
    }
    return result;
  }
}
