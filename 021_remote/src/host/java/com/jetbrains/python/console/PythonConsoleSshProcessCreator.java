// Stand-in for the IDE's Python plug-in (beside stubs/: it uses remote Python's types): starts the Python console on interpreters
// reached over SSH (an SSH host's, registered as Pythonid.remoteConsoleProcessCreator; a Vagrant machine's, Vagrant): the console
// helper runs there as the kind's runs do (helpers uploaded, paths mapped), listening on a port that a tunnel of the SSH connection
// brings to this side; its process handler is the remote interpreter manager's console handler.
package com.jetbrains.python.console;

import com.google.common.net.HostAndPort;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.project.Project;
import com.intellij.remote.CredentialsType;
import com.intellij.remote.RemoteCredentialsHolder;
import com.intellij.remote.VagrantBasedCredentialsHolder;
import com.intellij.ssh.process.SshExecProcess;
import com.intellij.util.net.NetUtils;
import com.jetbrains.python.remote.PyRemotePathMapper;
import com.jetbrains.python.remote.PyRemoteProcessHandlerUtil;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase;
import com.jetbrains.python.remote.PyRemoteSocketToLocalHostProvider;
import com.jetbrains.python.remote.PythonRemoteInterpreterManager;

public class PythonConsoleSshProcessCreator implements PythonConsoleRemoteProcessCreator<RemoteCredentialsHolder> {
  @Override
  public CredentialsType<RemoteCredentialsHolder> getCredentialsType() { return CredentialsType.SSH_HOST; }

  /**
   * SSH hosts and Vagrant machines share start, since both reach the interpreter over an SSH
   * connection.
   */
  @Override
  public RemoteConsoleProcessData createRemoteConsoleProcess(GeneralCommandLine commandLine, PyRemotePathMapper pathMapper, Project project,
                                                             PyRemoteSdkAdditionalDataBase data, String runnerFileFromHelpers,
                                                             RemoteCredentialsHolder credentials) throws ExecutionException {
    return start(commandLine, pathMapper, project, data);
  }

  /**
   * The order matters: the server-mode port goes on the command line before the process starts,
   * and the tunnel and client come only after the helper listens.
   */
  static RemoteConsoleProcessData start(GeneralCommandLine commandLine, PyRemotePathMapper pathMapper, Project project,
                                        PyRemoteSdkAdditionalDataBase data) throws ExecutionException {
    // the port is found free only on this machine, as the Docker console's
    int port = NetUtils.findAvailableSocketPort();
    PydevConsoleCli.setupPythonConsoleScriptInServerMode(commandLine, data, port);
    PythonRemoteInterpreterManager manager = PythonRemoteInterpreterManager.getInstance();
    PyRemoteProcessHandlerUtil.SshExecProcessWithHandler started;
    try {
      started = PyRemoteProcessHandlerUtil.startRemoteProcess(project, commandLine, manager, data, pathMapper);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new ExecutionException("Interrupted", e);
    }
    SshExecProcess process = started.getProcess();
    // Connecting before the console server listens would fail, so the wait comes first.
    PydevConsoleCli.waitForPythonConsoleServerToBeStarted(process);
    // The local end is given as 0, and the tunnel's actual local host and port are read back by
    // the remote port.
    process.addLocalTunnel(0, port);
    HostAndPort tunnel = process.getLocalTunnel(port);
    // The client connects through the tunnel's local end, not to the remote host itself.
    PydevConsoleCommunicationClient communication = new PydevConsoleCommunicationClient(project, tunnel.getHost(), tunnel.getPort(), process);
    communication.connect();
    // The same socket provider goes to the console handler and to the returned data.
    PyRemoteSocketToLocalHostProvider socketProvider = started.getHandler().getRemoteSocketToLocalHostProvider();
    String line = commandLine.getCommandLineString();
    return new RemoteConsoleProcessData(manager.createConsoleProcessHandler(process, null, communication, line, commandLine.getCharset(),
                                                                            pathMapper, socketProvider),
                                        communication, line, process, socketProvider);
  }

  /** The console on a Vagrant machine, over the SSH connection its Vagrantfile gives. */
  public static final class Vagrant implements PythonConsoleRemoteProcessCreator<VagrantBasedCredentialsHolder> {
    @Override
    public CredentialsType<VagrantBasedCredentialsHolder> getCredentialsType() { return CredentialsType.VAGRANT; }

    @Override
    public RemoteConsoleProcessData createRemoteConsoleProcess(GeneralCommandLine commandLine, PyRemotePathMapper pathMapper, Project project,
                                                               PyRemoteSdkAdditionalDataBase data, String runnerFileFromHelpers,
                                                               VagrantBasedCredentialsHolder credentials) throws ExecutionException {
      return start(commandLine, pathMapper, project, data);
    }
  }
}
