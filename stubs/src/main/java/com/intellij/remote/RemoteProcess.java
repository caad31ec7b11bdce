// Stand-in for the host IDE's remote-access framework: a process that runs on a remote machine.
package com.intellij.remote;

import com.google.common.net.HostAndPort;

public abstract class RemoteProcess extends Process implements Tunnelable {
  /** Where this side reaches the remote port, when a local tunnel was made for it; else null. */
  public abstract HostAndPort getLocalTunnel(int remotePort);

  public abstract boolean isDisconnected();
}
