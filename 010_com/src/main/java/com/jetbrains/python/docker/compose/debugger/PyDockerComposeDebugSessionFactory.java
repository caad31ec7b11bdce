/*
 * Builds Python debug sessions for interpreters whose SDK uses Docker Compose credentials,
 * starting the debugged script through Compose with the debugger port published.
 * executeDebuggingScript hands the command-line state a custom process starter plus the base
 * class's command-line patchers. When the state starts the process, the starter runs
 * startDockerComposeProcess, which checks the Compose options, builds path mappings and starts the
 * remote process. The port is published there, so configureExtraDebugParameters has nothing to do.
 * The debug process it creates destroys the Compose-run process on detach.
 */
package com.jetbrains.python.docker.compose.debugger;

import com.intellij.docker.compose.configuration.beans.common.DockerComposePort;
import com.intellij.docker.compose.remote.process.DockerComposeProcessUtil;
import com.intellij.docker.remote.DockerComposeCredentialsType;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessTerminatedListener;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.xdebugger.XDebugSession;
import com.jetbrains.python.debugger.PyDebugProcess;
import com.jetbrains.python.docker.compose.PyDockerComposeProcessUtil;
import com.jetbrains.python.docker.debugger.PyDockerDebugSessionFactoryBase;
import com.jetbrains.python.remote.PyRemoteInterpreterManagerImpl;
import com.jetbrains.python.remote.PyRemotePathMapper;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData;
import com.jetbrains.python.run.AbstractPythonRunConfiguration;
import com.jetbrains.python.run.PythonCommandLineState;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PyDockerComposeDebugSessionFactory extends PyDockerDebugSessionFactoryBase {

  /**
   * Matches only SDKs whose remote credentials are of the Docker Compose type, using the base
   * class's two-argument check.
   */
  protected boolean appliesTo(@NotNull final Sdk sdk) {
    return appliesTo(sdk, DockerComposeCredentialsType.getInstance());
  }

  @NotNull
  @Override
  protected PyDebugProcess createDebugProcess(@NotNull final XDebugSession session,
                                              @NotNull final ExecutionResult result,
                                              @NotNull final String host,
                                              final int port) {
    // Anonymous subclass: detaching the debugger destroys the underlying process, so a detach also
    // stops what Compose started.
    return new PyDebugProcess(session, result.getExecutionConsole(), result.getProcessHandler(), host, port) {
      @Override
      protected void detachDebuggedProcess() {
        getProcessHandler().destroyProcess();
      }
    };
  }

  @NotNull
  @Override
  protected ExecutionResult executeDebuggingScript(@NotNull final PythonCommandLineState pyState,
                                                   @NotNull final PyRemoteSdkAdditionalData remoteSdkAdditionalData,
                                                   @NotNull final ExecutionEnvironment environment,
                                                   final int serverPort) throws ExecutionException {
    final Project project = environment.getProject();
    final RunProfile runProfile = environment.getRunProfile();
    final Executor executor = environment.getExecutor();
    // Passing a custom starter makes the state launch through Compose instead of its default start
    // path; the patchers still adjust the command line first.
    return pyState.execute(executor, createDockerComposeProcessStarter(project, remoteSdkAdditionalData, serverPort),
                           createCommandLinePatchers(project, pyState, runProfile, serverPort));
  }

  @NotNull
  private PythonCommandLineState.PythonProcessStarter createDockerComposeProcessStarter(@NotNull final Project project,
                                                                            @NotNull final PyRemoteSdkAdditionalData additionalData,
                                                                            final int serverPort) {
    // The lambda captures project, SDK data and port; the state calls it with the run
    // configuration and the final command line once it is ready to start the process.
    return (config, commandLine) -> startDockerComposeProcess(config, commandLine, project, additionalData, serverPort);
  }

  @NotNull
  protected ProcessHandler startDockerComposeProcess(@NotNull final AbstractPythonRunConfiguration config,
                                                     @NotNull final GeneralCommandLine commandLine,
                                                     @NotNull final Project project,
                                                     @NotNull final PyRemoteSdkAdditionalData remoteSdkAdditionalData,
                                                     final int serverPort) throws ExecutionException {

    // Runs first, before any path mapping is built or process started, using the Compose options
    // read from the command line.
    DockerComposeProcessUtil.assertDebugIsAvailable(DockerComposeProcessUtil.getComposeCommandOptions(commandLine));

    // May be null when the run configuration has no mapping settings; the SDK's basic mappings are
    // then appended to whatever came back.
    PyRemotePathMapper remotePathMapper = createRemotePathMapper(config);
    remotePathMapper = PyRemoteInterpreterManagerImpl.appendBasicMappings(project, remotePathMapper, remoteSdkAdditionalData);

    // Publishes the debugger port under the same number on host and container, bound to all host
    // interfaces; e.g. serverPort 5678 maps host 5678 to container 5678.
    List<DockerComposePort> debuggerPorts = Collections.singletonList(new DockerComposePort(ALL_HOST_INTERFACES_IP, serverPort, serverPort));

    final ProcessHandler processHandler = PyDockerComposeProcessUtil.startRemoteProcess(project, commandLine, remoteSdkAdditionalData,
                                                                                        remotePathMapper, debuggerPorts);

    // Attached before returning, so process termination is reported to the run console.
    ProcessTerminatedListener.attach(processHandler);
    return processHandler;
  }

  @Nullable
  private static PyRemotePathMapper createRemotePathMapper(AbstractPythonRunConfiguration<?> configuration) {

    // No mapping settings yields a null mapper rather than an empty one.
    if (configuration.getMappingSettings() == null) return null;

    return PyRemotePathMapper.fromSettings(configuration.getMappingSettings(), PyRemotePathMapper.PyPathMappingType.USER_DEFINED);
  }

  /**
   * Empty because startDockerComposeProcess already publishes the debugger port for Compose runs.
   */
  @Override
  protected void configureExtraDebugParameters(@NotNull final Project project,
                                               final int serverLocalPort,
                                               @NotNull final GeneralCommandLine cmd) {
    // no post-configuration is required
  }

}
