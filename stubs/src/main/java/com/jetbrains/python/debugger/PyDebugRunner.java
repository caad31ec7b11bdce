// Stand-in for the IDE's Python plug-in: the debugger's runner (the Debug executor's, for Python run configurations): the first
// registered debug session factory that applies to the run's SDK makes the session; and the members the parts call to set up a
// run under the debugger helper.
package com.jetbrains.python.debugger;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.xdebugger.XDebugSession;
import com.jetbrains.python.run.AbstractPythonRunConfiguration;
import com.jetbrains.python.run.CommandLinePatcher;
import com.jetbrains.python.run.PythonCommandLineState;

import java.util.Map;

public final class PyDebugRunner implements ProgramRunner<Object> {
  @Override
  public String getRunnerId() { return "PyDebugRunner"; }

  @Override
  public boolean canRun(String executorId, RunProfile profile) {
    return DefaultDebugExecutor.EXECUTOR_ID.equals(executorId) && profile instanceof AbstractPythonRunConfiguration;
  }

  @Override
  public void execute(ExecutionEnvironment environment) throws ExecutionException {
    RunProfileState state = environment.getRunProfile().getState(environment.getExecutor(), environment);
    if (!(state instanceof PythonCommandLineState)) return;
    Sdk sdk = ((PythonCommandLineState)state).getSdk();
    PyDebugSessionFactory factory = PyDebugSessionFactory.findExtension(sdk);
    if (factory == null) throw new ExecutionException("No debugger for the interpreter " + (sdk == null ? null : sdk.getName()));
    factory.createSession((PythonCommandLineState)state, environment);
  }

  /** Turns off the interpreter's breakpoint() hook (PYTHONBREAKPOINT=0), so a run under a helper does not stop in pdb. */
  public static void disableBuiltinBreakpoint(Sdk sdk, Map<String, String> env) {
    // The SDK is ignored here, so this stub sets the variable for every interpreter; the plug-in
    // sets it only for Python 3.7 and later.
    env.put("PYTHONBREAKPOINT", "0");
  }

  /** The debug console's channel and actions of a session (this host shows no debug console). */
  public static void createConsoleCommunicationAndSetupActions(Project project, ExecutionResult result, PyDebugProcess debugProcess,
                                                               XDebugSession session) {
  }

  /** Patches the command line with what the run configuration itself asks of it. */
  public static CommandLinePatcher createRunConfigPatcher(RunProfileState state, RunProfile profile) {
    return commandLine -> {
      if (profile instanceof CommandLinePatcher) ((CommandLinePatcher)profile).patchCommandLine(commandLine);
    };
  }

  /** Takes "-m" out of the interpreter's options (the debugger helper runs the module); whether it was there. */
  public static boolean patchExeParams(ParametersList parametersList) {
    ParamsGroup exeParams = parametersList.getParamsGroup(PythonCommandLineState.GROUP_EXE_OPTIONS);
    return exeParams != null && exeParams.getParameters().remove("-m");
  }

  /** The debugger's options the project's debugger settings ask for (none are set in this host). */
  public static void configureCommonDebugParameters(Project project, ParamsGroup debugParams) {
  }

  /** The environment of a run under the debugger: the project's folder as the root the helper reports as the user's code. */
  public static void configureDebugEnvironment(Project project, Map<String, String> env, RunProfile runProfile) {
    if (project.getBasePath() != null) env.put("IDE_PROJECT_ROOTS", project.getBasePath());
  }
}
