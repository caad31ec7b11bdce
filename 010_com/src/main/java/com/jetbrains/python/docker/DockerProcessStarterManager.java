/*
 * Connects Python remote process handling to Docker. supports claims only SDKs whose connection
 * type is the plain Docker credentials singleton, so Docker Compose SDKs are not matched here.
 * Both process methods first turn the SDK's additional data into Docker connection data through
 * PyDockerProcessUtil.getPyDockerProcessConnectionData and then delegate to the same utility
 * class. startRemoteProcess hands back a handler for a process that keeps running.
 * executeRemoteProcess instead runs a command given as a string array, with an optional working
 * directory, and returns its collected output.
 */
package com.jetbrains.python.docker;

import com.intellij.docker.remote.DockerCredentialsType;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.project.Project;
import com.jetbrains.python.remote.PyRemotePathMapper;
import com.jetbrains.python.remote.PyRemoteProcessHandler;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase;
import com.jetbrains.python.remote.PythonRemoteInterpreterManager;
import com.jetbrains.python.run.PyRemoteProcessStarterManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
public class DockerProcessStarterManager implements PyRemoteProcessStarterManager {

  @Override
  public boolean supports(@NotNull final PyRemoteSdkAdditionalDataBase sdkAdditionalData) {
    // Identity comparison against the singleton type instance, so only that exact type matches.
    return sdkAdditionalData.getRemoteConnectionType() == DockerCredentialsType.getInstance();
  }

  @Override
  @NotNull
  public PyRemoteProcessHandler startRemoteProcess(@Nullable Project project,
                                                   @NotNull GeneralCommandLine commandLine,
                                                   @NotNull PythonRemoteInterpreterManager manager,
                                                   @NotNull PyRemoteSdkAdditionalDataBase sdkAdditionalData,
                                                   @NotNull PyRemotePathMapper pathMapper)
    throws ExecutionException, InterruptedException {
    // The path mapper is passed on so local paths in the command line can be translated for the
    // container.
    return PyDockerProcessUtil.startDockerProcess(project,
                                                  PyDockerProcessUtil.getPyDockerProcessConnectionData(sdkAdditionalData),
                                                  commandLine,
                                                  pathMapper);
  }

  @NotNull
  @Override
  public ProcessOutput executeRemoteProcess(@Nullable Project project,
                                            @NotNull String[] command,
                                            @Nullable String currentDirectory,
                                            @NotNull PyRemoteSdkAdditionalDataBase sdkAdditionalData,
                                            @NotNull PyRemotePathMapper pathMapper) throws ExecutionException {
    return PyDockerProcessUtil.getProcessOutput(project, PyDockerProcessUtil.getPyDockerProcessConnectionData(sdkAdditionalData), pathMapper, command, currentDirectory, false);
  }
}
