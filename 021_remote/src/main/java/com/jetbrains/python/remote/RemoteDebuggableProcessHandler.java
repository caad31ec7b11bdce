package com.jetbrains.python.remote;

import com.google.common.net.HostAndPort;
import com.intellij.openapi.util.Pair;
import com.intellij.remote.RemoteSdkException;
import com.intellij.util.PathMapper;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.python.debugger.PyDebugProcess;
import com.jetbrains.python.debugger.PyPositionConverter;

import java.util.List;

/**
 * The process of a remote interpreter as a debugger sees it: its path mappings, the ports forwarded between the machines and the
 * positions it reports.
 */
public interface RemoteDebuggableProcessHandler {
  PathMapper getMappingSettings();

  /** @deprecated the socket provider picks the remote port */
  @Deprecated
  void addRemoteForwarding(int remotePort, int localPort);

  /**
   * The remote host and port that lead to the local port, as the socket provider gives them.
   */
  Pair<String, Integer> getRemoteSocket(int localPort) throws RemoteSdkException;

  /**
   * The reverse direction: the local host and port that lead to a remote port.
   */
  HostAndPort getLocalTunnel(int remotePort);

  List<PathMappingSettings.PathMapping> getFileMappings();

  PyPositionConverter createPositionConverter(PyDebugProcess debugProcess);

  PyRemoteSocketToLocalHostProvider getRemoteSocketToLocalHostProvider();
}
