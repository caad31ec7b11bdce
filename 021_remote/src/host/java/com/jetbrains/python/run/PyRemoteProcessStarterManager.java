// Stand-in for the IDE's Python plug-in (beside stubs/: it uses remote Python's types): starts the processes of remote SDKs of the
// kinds it supports (registered as Pythonid.remoteProcessStarterManager): a run's process, and a command run to its end.
package com.jetbrains.python.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.jetbrains.python.remote.PyRemotePathMapper;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase;
import com.jetbrains.python.remote.PythonRemoteInterpreterManager;

/**
 * Registration order decides which manager handles an SDK that several managers support.
 */
public interface PyRemoteProcessStarterManager {
  ExtensionPointName<PyRemoteProcessStarterManager> EP_NAME = ExtensionPointName.create("Pythonid.remoteProcessStarterManager");

  boolean supports(PyRemoteSdkAdditionalDataBase sdkAdditionalData);

  ProcessHandler startRemoteProcess(Project project, GeneralCommandLine commandLine, PythonRemoteInterpreterManager manager,
                                    PyRemoteSdkAdditionalDataBase sdkAdditionalData, PyRemotePathMapper pathMapper)
    throws ExecutionException, InterruptedException;

  /**
   * This runs the command to its end and returns its output instead of a handler.
   */
  ProcessOutput executeRemoteProcess(Project project, String[] command, String workingDir, PyRemoteSdkAdditionalDataBase sdkAdditionalData,
                                     PyRemotePathMapper pathMapper) throws ExecutionException, InterruptedException;

  /** The first registered manager that supports the SDK's data, or null (the remote interpreter manager starts it over SSH). */
  static PyRemoteProcessStarterManager getManager(PyRemoteSdkAdditionalDataBase sdkAdditionalData) {
    // The first supporting manager in registration order wins.
    for (PyRemoteProcessStarterManager manager : EP_NAME.getExtensionList()) if (manager.supports(sdkAdditionalData)) return manager;
    return null;
  }
}
