/*
 * Starts Python debug sessions for an SDK whose additional data describes a remote Docker
 * connection. createSession checks the SDK, draws a random port, has the subclass launch the
 * debugging script for that port, and then opens an IDE debug session. The subclass builds that
 * session's debug process from the same host and port. Subclasses assemble the launched command
 * through createCommandLinePatchers. One of its patchers adds the debugger helper, the mode flags,
 * the connection port and the flavor's extra options. appliesTo lets subclasses match an SDK to a
 * credentials type.
 */
package com.jetbrains.python.docker.debugger;

import com.intellij.docker.remote.run.runtime.DockerUtil;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.remote.CredentialsType;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugProcessStarter;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerManager;
import com.jetbrains.python.PythonHelper;
import com.jetbrains.python.debugger.PyDebugProcess;
import com.jetbrains.python.debugger.PyDebugRunner;
import com.jetbrains.python.debugger.PyDebugSessionFactory;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData;
import com.jetbrains.python.run.CommandLinePatcher;
import com.jetbrains.python.run.PythonCommandLineState;
import com.jetbrains.python.sdk.flavors.PythonSdkFlavor;

import java.util.Random;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PyDockerDebugSessionFactoryBase extends PyDebugSessionFactory {
  /**
   * Wildcard IPv4 address; a socket bound to it listens on every interface of the host.
   */
  protected static final String ALL_HOST_INTERFACES_IP = "0.0.0.0";

  /**
   * Starting from that port debug server ports from the docker container can be bound.
   */
  private static final int LOWEST_RANDOM_DEBUGGER_PORT = 50000;

  /**
   * Size of the range of random debug server ports in the docker container.
   */
  private static final int RANDOM_DEBUGGER_PORTS_RANGE = 10000;

  /**
   * One generator per factory, seeded from the clock in milliseconds, supplies every port this
   * factory draws.
   */
  @NotNull
  private final Random myRandom = new Random(System.currentTimeMillis());

  @NotNull
  @Override
  public final XDebugSession createSession(@NotNull final PythonCommandLineState pyState,
                                           @NotNull ExecutionEnvironment environment) throws ExecutionException {
    final Sdk sdk = pyState.getSdk();
    if (sdk == null) {
      throw new ExecutionException("Python SDK does not exist");
    }
    // The cast assumes the SDK data is Python remote data; a null value passes the cast and is
    // rejected just below.
    final PyRemoteSdkAdditionalData remoteSdkAdditionalData = (PyRemoteSdkAdditionalData)sdk.getSdkAdditionalData();

    if (remoteSdkAdditionalData == null) {
      throw new ExecutionException("Python SDK is invalid");
    }

    // The host the debugger talks to is derived from the Docker settings held in the SDK data, not
    // from the run configuration.
    final String serverHost = DockerUtil.getDockerHost(remoteSdkAdditionalData);
    final int serverPort = generateDebuggerPort();
    // The script is launched before the session is requested, so the starter below can wire the
    // already running result to the new debug process.
    final ExecutionResult result = executeDebuggingScript(pyState, remoteSdkAdditionalData, environment, serverPort);

    final Project project = environment.getProject();
    // The starter runs when the manager opens the session; host, port and launch result are
    // captured from this call.
    return XDebuggerManager.getInstance(project).startSession(environment, new XDebugProcessStarter() {
      @NotNull
      public XDebugProcess start(@NotNull final XDebugSession session) {
        final PyDebugProcess pyDebugProcess =
          createDebugProcess(session, result, serverHost, serverPort);

        // Connects the launched process's console to the debug process and installs the session's
        // actions before the process is returned.
        PyDebugRunner.createConsoleCommunicationAndSetupActions(project, result, pyDebugProcess, session);

        return pyDebugProcess;
      }
    });
  }

  private int generateDebuggerPort() {
    // nextInt yields 0 to 9999, so ports fall in 50000 to 59999; a draw of 1234 gives 51234.
    // Nothing here checks that the port is free.
    return LOWEST_RANDOM_DEBUGGER_PORT + myRandom.nextInt(RANDOM_DEBUGGER_PORTS_RANGE);
  }

  /**
   * Generates debugger process specific to a concrete debugger protocol.
   */
  @NotNull
  protected abstract PyDebugProcess createDebugProcess(@NotNull XDebugSession session,
                                                       @NotNull ExecutionResult result,
                                                       @NotNull String serverHost,
                                                       int serverPort);

  @NotNull
  protected final CommandLinePatcher[] createCommandLinePatchers(final Project project,
                                                                 final PythonCommandLineState state,
                                                                 final RunProfile runProfile,
                                                                 int serverLocalPort) {
    // The debug-server patcher is listed before the run-configuration patcher; serverLocalPort is
    // the port written into the debugger arguments.
    return new CommandLinePatcher[]{createDebugServerPatcher(project, state, serverLocalPort, runProfile),
      PyDebugRunner.createRunConfigPatcher(state, runProfile)};
  }

  @NotNull
  private CommandLinePatcher createDebugServerPatcher(@NotNull final Project project,
                                                      @NotNull final PythonCommandLineState pyState,
                                                      final int serverLocalPort,
                                                      final RunProfile runProfile) {
    return new CommandLinePatcher() {
      public void patchCommandLine(final GeneralCommandLine commandLine) {
        final ParametersList parametersList = commandLine.getParametersList();

        // The debugger group must already exist on the command line; the assert only catches its
        // absence when assertions are enabled.
        final ParamsGroup debugParams = parametersList.getParamsGroup(PythonCommandLineState.GROUP_DEBUGGER);
        assert (debugParams != null);

        // The returned flag says whether the target is run as a module, and it decides whether
        // "--module" is added.
        final boolean moduleName = PyDebugRunner.patchExeParams(parametersList);

        fillDebugParameters(project, debugParams, serverLocalPort, pyState, commandLine, runProfile, moduleName);

        // The exe-options group is required only when a flavor is known, and the flavor's extra
        // debug options are appended to it.
        final ParamsGroup exeParams = parametersList.getParamsGroup(PythonCommandLineState.GROUP_EXE_OPTIONS);
        final PythonSdkFlavor sdkFlavor = pyState.getSdkFlavor();
        if (sdkFlavor != null) {
          assert exeParams != null;
          for (String runnerParam : sdkFlavor.getExtraDebugOptions()) {
            exeParams.addParameter(runnerParam);
          }
        }
      }
    };
  }

  private void fillDebugParameters(@NotNull final Project project,
                                   @NotNull final ParamsGroup debugParams,
                                   int serverLocalPort,
                                   @NotNull final PythonCommandLineState pyState,
                                   @NotNull final GeneralCommandLine cmd,
                                   @Nullable final RunProfile runProfile,
                                   boolean moduleName) {
    // Order within the group: the helper script first, then the mode flags, common parameters,
    // connection arguments, and finally the subclass's extras.
    PythonHelper.DEBUGGER.addToGroup(debugParams, cmd);
    if (moduleName) {
      debugParams.addParameter("--module");
    }
    if (pyState.isMultiprocessDebug()) {
      debugParams.addParameter("--multiprocess");
    }

    PyDebugRunner.configureCommonDebugParameters(project, debugParams);
    // The debug environment is written into the command line's own environment map, not into the
    // parameter group.
    PyDebugRunner.configureDebugEnvironment(project, cmd.getEnvironment(), runProfile);
    configureDebugConnectionParameters(debugParams, serverLocalPort);
    configureExtraDebugParameters(project, serverLocalPort, cmd);
  }

  /**
   * Runs the debugging script.
   */
  @NotNull
  protected abstract ExecutionResult executeDebuggingScript(@NotNull final PythonCommandLineState pyState,
                                                            @NotNull final PyRemoteSdkAdditionalData remoteSdkAdditionalData,
                                                            @NotNull final ExecutionEnvironment environment,
                                                            int serverPort) throws ExecutionException;

  protected abstract void configureExtraDebugParameters(@NotNull final Project project,
                                                        int serverLocalPort,
                                                        @NotNull final GeneralCommandLine cmd);

  /**
   * Example: port 51234 appends "--port", "51234", "--file", in that order; "--file" gets no value
   * inside this group.
   */
  public static void configureDebugConnectionParameters(@NotNull final ParamsGroup debugParams, int serverLocalPort) {
    String[] debuggerArgs = {"--port", String.valueOf(serverLocalPort),
      "--file"
    };

    for (String arg : debuggerArgs) {
      debugParams.addParameter(arg);
    }
  }

  /**
   * Returns true only when the SDK's data is remote data whose connection type is the very same
   * instance (reference equality). Any other data, including null, gives false.
   */
  protected static boolean appliesTo(@NotNull final Sdk sdk, @NotNull final CredentialsType<?> instance) {
    if (sdk.getSdkAdditionalData() instanceof RemoteSdkAdditionalData) {
      final RemoteSdkAdditionalData remoteSdkAdditionalData = (RemoteSdkAdditionalData)sdk.getSdkAdditionalData();
      return remoteSdkAdditionalData.getRemoteConnectionType() == instance;
    }
    return false;
  }
}
