// Stand-in for the host IDE's remote-access framework: a remote process whose connection can forward ports.
package com.intellij.remote;

public interface Tunnelable {
  /** Forwards the remote machine's port to host:localPort on this side. */
  void addRemoteTunnel(int remotePort, String host, int localPort) throws RemoteSdkException;

  /** Forwards a port of this side to the remote machine's port. */
  void addLocalTunnel(int localPort, int remotePort) throws RemoteSdkException;
}
