// Stand-in for the IDE's Python plug-in: the state that runs a Python command line of a run configuration: with the SDK of its
// interpreter path (the SDK table's, else the local interpreter); on a remote SDK through the registered remote interpreter manager;
// the registered run configuration extensions change the command line first.
package com.jetbrains.python.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.CommandLineState;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.projectRoots.Sdk;
import com.jetbrains.python.sdk.PySdkUtil;
import com.jetbrains.python.sdk.PythonRemoteInterpreterSupport;
import com.jetbrains.python.sdk.PythonSdkType;

import java.util.ArrayList;
import java.util.List;

public abstract class PythonCommandLineState extends CommandLineState {
  private final AbstractPythonRunConfiguration<?> myConfiguration;

  protected PythonCommandLineState(AbstractPythonRunConfiguration<?> configuration, ExecutionEnvironment environment) {
    super(environment);
    myConfiguration = configuration;
  }

  /** The groups of a Python command line's parameters, in the order they are passed. */
  public static final String GROUP_EXE_OPTIONS = "Exe Options";
  public static final String GROUP_DEBUGGER = "Debugger";
  public static final String GROUP_PROFILER = "Profiler";
  public static final String GROUP_COVERAGE = "Coverage";
  public static final String GROUP_SCRIPT = "Script";

  /** Adds the groups (empty) to the command line: interpreter options, debugger, profiler, coverage, then the script. */
  public static void createStandardGroups(GeneralCommandLine commandLine) {
    for (String group : new String[]{GROUP_EXE_OPTIONS, GROUP_DEBUGGER, GROUP_PROFILER, GROUP_COVERAGE, GROUP_SCRIPT}) {
      commandLine.getParametersList().addParamsGroup(group);
    }
  }

  /** A server socket on the loopback address at a free port, for a helper of the run to connect to. */
  public static java.net.ServerSocket createServerSocket() throws ExecutionException {
    try {
      return new java.net.ServerSocket(0, 0, java.net.InetAddress.getLoopbackAddress());
    }
    catch (java.io.IOException e) {
      throw new ExecutionException("Failed to find free socket port", e);
    }
  }

  /** The SDK the run uses: the SDK table's of the interpreter path, else the module's. */
  public Sdk getSdk() {
    Sdk sdk = PythonSdkType.findSdkByPath(myConfiguration.getSdkHomePath());
    return sdk != null ? sdk : PythonSdkType.findPythonSdk(myConfiguration.getModule());
  }

  /** Runs the command line after the patchers (nulls skipped) changed it, in order; the console shows the process's output. */
  public ExecutionResult execute(Executor executor, CommandLinePatcher... patchers) throws ExecutionException {
    return execute(executor, (configuration, commandLine) -> startProcess(commandLine), patchers);
  }

  /** Runs the command line as the starter starts it, after the patchers (nulls skipped) changed it, in order. */
  public ExecutionResult execute(Executor executor, PythonProcessStarter processStarter, CommandLinePatcher... patchers) throws ExecutionException {
    // No PYTHONUNBUFFERED, PYTHONIOENCODING or PYTHONPATH is added on either path, unlike the
    // plug-in's state.
    GeneralCommandLine commandLine = generateCommandLine();
    for (CommandLinePatcher patcher : patchers) if (patcher != null) patcher.patchCommandLine(commandLine);
    PythonRunConfigurationExtension.patchAll(myConfiguration, commandLine, executor.getId());
    ProcessHandler handler = processStarter.start(myConfiguration, commandLine);
    com.intellij.execution.impl.ConsoleViewImpl console = new com.intellij.execution.impl.ConsoleViewImpl();
    console.attachToProcess(handler);
    return new com.intellij.execution.DefaultExecutionResult(console, handler);
  }

  /** The command line: the interpreter path first (a remote SDK's home path names its connection), then its parameters. */
  public abstract GeneralCommandLine generateCommandLine();

  @Override
  protected ProcessHandler startProcess() throws ExecutionException {
    GeneralCommandLine commandLine = generateCommandLine();
    PythonRunConfigurationExtension.patchAll(myConfiguration, commandLine, getEnvironment().getExecutor().getId());
    return startProcess(commandLine);
  }

  /** Whether the debugger follows the processes the run starts (the debugger settings of this host do not ask for it). */
  public boolean isMultiprocessDebug() { return false; }

  /** The kind of the run's interpreter. */
  public com.jetbrains.python.sdk.flavors.PythonSdkFlavor getSdkFlavor() { return com.jetbrains.python.sdk.flavors.PythonSdkFlavor.getFlavor(getSdk()); }

  /** Starts the process of a run's command line. */
  public interface PythonProcessStarter {
    ProcessHandler start(AbstractPythonRunConfiguration<?> configuration, GeneralCommandLine commandLine) throws ExecutionException;
  }

  private ProcessHandler startProcess(GeneralCommandLine commandLine) throws ExecutionException {
    Sdk sdk = PythonSdkType.findSdkByPath(myConfiguration.getSdkHomePath());
    if (!PySdkUtil.isRemote(sdk)) return new OSProcessHandler(commandLine);
    PythonRemoteInterpreterSupport support = PythonRemoteInterpreterSupport.getInstance();
    if (support == null) throw new ExecutionException("No remote interpreter manager is registered for " + sdk.getName());
    return support.startRemoteProcess(myConfiguration.getProject(), commandLine, sdk);
  }

  /** The paths the user added to the SDK's import paths (this host keeps none for its SDKs). */
  public static List<String> getAddedPaths(Sdk sdk) { return new ArrayList<>(); }
}
