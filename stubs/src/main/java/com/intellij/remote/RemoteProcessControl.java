// Stand-in for the host IDE's remote-access framework: the handler of a process on another machine, as a debugger or console
// reaches it: its path mappings and the ports between the machines.
package com.intellij.remote;

import com.google.common.net.HostAndPort;
import com.intellij.openapi.util.Pair;
import com.intellij.util.PathMapper;
import com.intellij.util.PathMappingSettings;

import java.util.List;

public interface RemoteProcessControl {
  PathMapper getMappingSettings();

  void addRemoteForwarding(int remotePort, int localPort);

  /** The remote host and port that lead to the local port. */
  Pair<String, Integer> getRemoteSocket(int localPort) throws RemoteSdkException;

  /** Where this side reaches the remote port. */
  HostAndPort getLocalTunnel(int remotePort);

  List<PathMappingSettings.PathMapping> getFileMappings();
}
