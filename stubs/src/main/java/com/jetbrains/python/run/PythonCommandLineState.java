// Stand-in for the IDE's Python plug-in: the state that runs a Python command line of a run configuration: with the SDK of its
// interpreter path (the SDK table's, else the local interpreter); on a remote SDK through the registered remote interpreter manager.
package com.jetbrains.python.run;

import com.intellij.execution.ExecutionException;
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

  /** The command line: the interpreter path first (a remote SDK's home path names its connection), then its parameters. */
  public abstract GeneralCommandLine generateCommandLine();

  @Override
  protected ProcessHandler startProcess() throws ExecutionException {
    GeneralCommandLine commandLine = generateCommandLine();
    Sdk sdk = PythonSdkType.findSdkByPath(myConfiguration.getSdkHomePath());
    if (!PySdkUtil.isRemote(sdk)) return new OSProcessHandler(commandLine);
    PythonRemoteInterpreterSupport support = PythonRemoteInterpreterSupport.getInstance();
    if (support == null) throw new ExecutionException("No remote interpreter manager is registered for " + sdk.getName());
    return support.startRemoteProcess(myConfiguration.getProject(), commandLine, sdk);
  }

  /** The paths the user added to the SDK's import paths (this host keeps none for its SDKs). */
  public static List<String> getAddedPaths(Sdk sdk) { return new ArrayList<>(); }
}
