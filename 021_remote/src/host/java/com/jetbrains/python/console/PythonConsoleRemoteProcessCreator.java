// Stand-in for the IDE's Python plug-in (beside stubs/: it uses remote Python's types): starts the Python console's process on
// remote interpreters of one connection kind (registered as Pythonid.remoteConsoleProcessCreator).
package com.jetbrains.python.console;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.remote.CredentialsType;
import com.jetbrains.python.remote.PyRemotePathMapper;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase;

/**
 * There is one creator per connection kind. The console action uses the registered creator whose
 * credentials type equals the interpreter's connection type, and the last match wins.
 */
public interface PythonConsoleRemoteProcessCreator<T> {
  ExtensionPointName<PythonConsoleRemoteProcessCreator<?>> EP_NAME = ExtensionPointName.create("Pythonid.remoteConsoleProcessCreator");

  CredentialsType<T> getCredentialsType();

  /**
   * Starts the console: the command line runs the helpers' console script (its first parameter becomes the script's remote path),
   * connected to when it listens.
   */
  RemoteConsoleProcessData createRemoteConsoleProcess(GeneralCommandLine commandLine, PyRemotePathMapper pathMapper, Project project,
                                                      PyRemoteSdkAdditionalDataBase data, String runnerFileFromHelpers, T credentials)
    throws ExecutionException;
}
