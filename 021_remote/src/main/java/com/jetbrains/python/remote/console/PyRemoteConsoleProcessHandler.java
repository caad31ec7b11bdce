/*
 * Handles the process of a Python console running on a remote host, and also serves the debugger.
 * It keeps the console communication, a path mapper and a remote socket provider given at
 * construction. It answers requests for port tunnels and remote sockets, either by asking the
 * underlying process when it supports tunnels or by delegating to the socket provider. Killing
 * closes the communication before the process is destroyed. The debugger gets a position converter
 * built on the same path mapper.
 */
package com.jetbrains.python.remote.console;

import com.google.common.collect.Lists;
import com.google.common.net.HostAndPort;
import com.intellij.execution.KillableProcess;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Pair;
import com.intellij.remote.RemoteProcess;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remote.Tunnelable;
import com.intellij.util.PathMapper;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.python.console.PyConsoleProcessHandler;
import com.jetbrains.python.console.PydevConsoleCommunication;
import com.jetbrains.python.console.PythonConsoleView;
import com.jetbrains.python.debugger.PyDebugProcess;
import com.jetbrains.python.debugger.PyPositionConverter;
import com.jetbrains.python.debugger.remote.vfs.PyRemotePositionConverter;
import com.jetbrains.python.remote.PyRemotePathMapper;
import com.jetbrains.python.remote.PyRemoteSocketToLocalHostProvider;
import com.jetbrains.python.remote.RemoteDebuggableProcessHandler;

import java.nio.charset.Charset;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PyRemoteConsoleProcessHandler extends PyConsoleProcessHandler implements RemoteDebuggableProcessHandler, KillableProcess {
  private static final Logger LOG = Logger.getInstance(PyRemoteConsoleProcessHandler.class.getName());
  /**
   * Held so killProcess can close the console connection.
   */
  private final PydevConsoleCommunication myConsoleCommunication;

  @NotNull
  private final PyRemotePathMapper myPathMapper;

  /**
   * Starts empty and is returned as this same list, so changes made through getFileMappings are
   * seen by later callers.
   */
  private final List<PathMappingSettings.PathMapping> myFileMappings = Lists.newArrayList();
  private final PyRemoteSocketToLocalHostProvider myRemoteSocketProvider;

  public PyRemoteConsoleProcessHandler(@NotNull final Process process,
                                       final PythonConsoleView consoleView,
                                       PydevConsoleCommunication pydevConsoleCommunication,
                                       @NotNull final String commandLine,
                                       @Nullable Charset charset,
                                       final PyRemotePathMapper pathMapper,
                                       final PyRemoteSocketToLocalHostProvider remoteSocketProvider) {

    super(process, consoleView, pydevConsoleCommunication, commandLine, charset);
    myConsoleCommunication = pydevConsoleCommunication;
    // A null mapper is replaced by an empty PyRemotePathMapper, so getMappingSettings and the
    // position converter never see null.
    myPathMapper = pathMapper != null ? pathMapper : new PyRemotePathMapper();
    myRemoteSocketProvider = remoteSocketProvider;
  }

  @NotNull
  @Override
  public PathMapper getMappingSettings() {
    return myPathMapper;
  }

  @Override
  @Deprecated
  public void addRemoteForwarding(final int remotePort, final int localPort) {
    // Forwarding is applied only when the process implements Tunnelable; otherwise the call does
    // nothing. A RemoteSdkException from the tunnel is rethrown unchecked.
    try {
      final Process process = getProcess();
      if (process instanceof Tunnelable) {
        ((Tunnelable)process).addRemoteTunnel(remotePort, "localhost", localPort);
      }
    }
    catch (RemoteSdkException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public Pair<String, Integer> getRemoteSocket(int localPort) throws RemoteSdkException {
    // Delegates to the same provider exposed by getRemoteSocketToLocalHostProvider.
    return myRemoteSocketProvider.getRemoteSocket(localPort);
  }

  @Nullable
  @Override
  public HostAndPort getLocalTunnel(int remotePort) {
    final Process process = getProcess();
    // Null when the process is not a RemoteProcess, so callers must handle no tunnel.
    return process instanceof RemoteProcess ? ((RemoteProcess)process).getLocalTunnel(remotePort) : null;
  }

  @Override
  public boolean canKillProcess() {
    return true;
  }

  @Override
  public void killProcess() {
    // Killing closes the console communication and then destroys the process.
    // canKillProcess always allows it.
    myConsoleCommunication.close();
    getProcess().destroy();
  }

  @Override
  public List<PathMappingSettings.PathMapping> getFileMappings() {
    return myFileMappings;
  }

  @Override
  public PyPositionConverter createPositionConverter(@NotNull PyDebugProcess debugProcess) {
    // Uses the same mapper as getMappingSettings, so debugger positions translate consistently
    // with the console's path mappings.
    return new PyRemotePositionConverter(debugProcess, myPathMapper);
  }

  @Override
  public PyRemoteSocketToLocalHostProvider getRemoteSocketToLocalHostProvider() {
    return myRemoteSocketProvider;
  }
}
