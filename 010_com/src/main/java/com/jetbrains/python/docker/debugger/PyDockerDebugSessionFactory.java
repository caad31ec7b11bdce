/*
 * Builds Python debug sessions for interpreters whose SDK uses plain Docker credentials. The
 * script runs through the command-line state's default start path with the base class's patchers.
 * The debugger port is exposed by configureExtraDebugParameters, which adds a TCP binding to the
 * container settings stored on the command line. This makes the container publish the same port
 * number on every host interface.
 */
package com.jetbrains.python.docker.debugger;

import com.intellij.docker.agent.settings.DockerPortBindingImpl;
import com.intellij.docker.remote.DockerContainerSettings;
import com.intellij.docker.remote.DockerCredentialsType;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.xdebugger.XDebugSession;
import com.jetbrains.python.debugger.PyDebugProcess;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData;
import com.jetbrains.python.run.PythonCommandLineState;

import org.jetbrains.annotations.NotNull;

public class PyDockerDebugSessionFactory extends PyDockerDebugSessionFactoryBase {

  /**
   * Protocol string written into the debugger's port binding.
   */
  private static final String TCP_PROTOCOL_BINDING = "tcp";

  /**
   * Matches only SDKs whose remote credentials are of the plain Docker type.
   */
  protected boolean appliesTo(@NotNull final Sdk sdk) {
    return appliesTo(sdk, DockerCredentialsType.getInstance());
  }

  @NotNull
  @Override
  protected PyDebugProcess createDebugProcess(@NotNull final XDebugSession session,
                                              @NotNull final ExecutionResult result,
                                              @NotNull final String host,
                                              final int port) {
    // Plain debug process with no detach override, unlike the Compose variant.
    return new PyDebugProcess(session, result.getExecutionConsole(), result.getProcessHandler(), host, port);
  }

  @NotNull
  @Override
  protected ExecutionResult executeDebuggingScript(@NotNull final PythonCommandLineState pyState,
                                                   @NotNull final PyRemoteSdkAdditionalData remoteSdkAdditionalData,
                                                   @NotNull final ExecutionEnvironment environment,
                                                   final int serverPort) throws ExecutionException {
    Executor executor = environment.getExecutor();

    Project project = environment.getProject();
    final RunProfile runProfile = environment.getRunProfile();
    // No custom starter here, so port publishing must happen by editing the command line's
    // container settings.
    return pyState.execute(executor, createCommandLinePatchers(project, pyState, runProfile, serverPort));
  }

  @Override
  protected void configureExtraDebugParameters(@NotNull final Project project,
                                               final int serverLocalPort,
                                               @NotNull final GeneralCommandLine cmd) {

    // Container settings travel as user data on the command line; when absent, defaults are
    // created and stored back so the binding added below lands on the object later stages read.
    DockerContainerSettings myContainerSettings = cmd.getUserData(DockerContainerSettings.KEY);
    if (myContainerSettings == null) {
      myContainerSettings = DockerContainerSettings.defaultSettings(project);
      cmd.putUserData(DockerContainerSettings.KEY, myContainerSettings);
    }

    if (myContainerSettings.isNetworkDisabled()) {
    }

    // Same port inside and outside the container, e.g. serverLocalPort 5678 gives a binding from
    // host 5678 to container 5678.
    myContainerSettings.getPortBindings().add(createDebuggerBinding(serverLocalPort, serverLocalPort));
  }

  @NotNull
  private static DockerPortBindingImpl createDebuggerBinding(int privatePort, int publishedPort) {
    DockerPortBindingImpl binding = new DockerPortBindingImpl();
    binding.setProtocol(TCP_PROTOCOL_BINDING);
    binding.setContainerPort(privatePort);
    // Host IP is the base class's all-interfaces constant, so the published port is bound on every
    // host interface.
    binding.setHostIp(ALL_HOST_INTERFACES_IP);
    binding.setHostPort(publishedPort);
    return binding;
  }

}
