// Stand-in for the IDE's Python plug-in: the run of a Python test runner: the interpreter (with its options) runs the runner's
// helper script with the test specs, in the configuration's working folder and environment.
package com.jetbrains.python.testing;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.CommandLineState;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.jetbrains.python.PythonHelper;
import com.jetbrains.python.run.AbstractPythonRunConfiguration;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class PythonTestCommandLineStateBase<T extends AbstractPythonRunConfiguration<?>> extends CommandLineState {
  protected final T myConfiguration;

  protected PythonTestCommandLineStateBase(T configuration, ExecutionEnvironment environment) {
    super(environment);
    myConfiguration = configuration;
  }

  protected abstract PythonHelper getRunner();

  /** The arguments for the helper. */
  protected abstract List<String> getTestSpecs();

  public GeneralCommandLine generateCommandLine() {
    GeneralCommandLine line = new GeneralCommandLine(myConfiguration.getSdkHomePath());
    for (String option : myConfiguration.getInterpreterOptions().trim().split("\\s+")) if (!option.isEmpty()) line.addParameter(option);
    line.addParameter(getRunner().asParamString());
    line.addParameters(getTestSpecs());
    Map<String, String> envs = new LinkedHashMap<>();
    customizeEnvironmentVars(envs, myConfiguration.isPassParentEnvs());
    line.withEnvironment(envs);
    if (!myConfiguration.isPassParentEnvs()) line.withParentEnvironmentType(GeneralCommandLine.ParentEnvironmentType.NONE);
    line.withWorkDirectory(myConfiguration.getWorkingDirectorySafe());
    return line;
  }

  /** The configuration's variables, and unbuffered output so that it comes as the tests run. */
  public void customizeEnvironmentVars(Map<String, String> envs, boolean passParentEnvs) {
    envs.putAll(myConfiguration.getEnvs());
    envs.put("PYTHONUNBUFFERED", "1");
  }

  @Override
  protected ProcessHandler startProcess() throws ExecutionException { return new OSProcessHandler(generateCommandLine()); }
}
