/*
 * Routes Python remote-interpreter process requests to Docker Compose handling. An SDK is claimed
 * when its remote connection type is the Docker Compose credentials type. Both starting a
 * long-running process and running a command for its output are handed to
 * PyDockerComposeProcessUtil, along with the project, SDK data and path mapper. No state is kept,
 * and the shared instance is looked up through the extension point.
 */
package com.jetbrains.python.docker.compose;

import com.intellij.docker.remote.DockerComposeCredentialsType;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.jetbrains.python.remote.PyRemotePathMapper;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase;
import com.jetbrains.python.remote.PythonRemoteInterpreterManager;
import com.jetbrains.python.run.PyRemoteProcessStarterManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerComposeProcessStarterManager implements PyRemoteProcessStarterManager {
  private static final Logger LOG = Logger.getInstance(DockerComposeProcessStarterManager.class);

  @NotNull
  public static DockerComposeProcessStarterManager getInstance() {
    // Looks up the registered instance by its exact class among the extension point's extensions
    // rather than constructing one, so callers share the platform-managed object.
    return EP_NAME.findExtension(DockerComposeProcessStarterManager.class);
  }

  @Override
  public boolean supports(@NotNull PyRemoteSdkAdditionalDataBase sdkAdditionalData) {
    // Compares by reference against the credentials type singleton, so only SDKs whose connection
    // type is that very instance are claimed.
    return sdkAdditionalData.getRemoteConnectionType() == DockerComposeCredentialsType.getInstance();
  }


  @Override
  @NotNull
  public ProcessHandler startRemoteProcess(@Nullable Project project,
                                           @NotNull GeneralCommandLine commandLine,
                                           @NotNull PythonRemoteInterpreterManager manager,
                                           @NotNull PyRemoteSdkAdditionalDataBase sdkAdditionalData,
                                           @NotNull PyRemotePathMapper pathMapper)
    throws ExecutionException, InterruptedException {

    // The interpreter manager is not passed on; the utility works from the SDK data and path
    // mapper alone.
    return PyDockerComposeProcessUtil.startRemoteProcess(project, commandLine, sdkAdditionalData, pathMapper);
  }

  @NotNull
  @Override
  public ProcessOutput executeRemoteProcess(@Nullable Project project,
                                            @NotNull String[] command,
                                            @Nullable String workingDir,
                                            @NotNull PyRemoteSdkAdditionalDataBase sdkAdditionalData,
                                            @NotNull PyRemotePathMapper pathMapper)
    throws ExecutionException, InterruptedException {

    // The command array and the optional working directory are passed through unchanged, and the
    // utility's output is returned as is.
    final ProcessOutput output =
      PyDockerComposeProcessUtil.executeRemoteProcess(project, command, workingDir, sdkAdditionalData, pathMapper);

    return output;
  }
}
