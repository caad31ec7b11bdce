package com.jetbrains.python.remote;

import com.intellij.openapi.util.Pair;
import com.intellij.remote.RemoteSdkException;
import com.intellij.ssh.ConnectionBuilder;
import com.intellij.ssh.SshSession;
import com.jcraft.jsch.JSchException;
import org.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes the socket providers of remote interpreters.
 */
public final class PyRemoteSocketToLocalHostProviderFactory {
  private PyRemoteSocketToLocalHostProviderFactory() {
  }

  /**
   * Forwards over SSH: the remote machine's server picks a free port on its 127.0.0.1 for each local port asked (the session is
   * opened when the first port is asked and kept until close).
   */
  @NotNull
  public static PyRemoteSocketToLocalHostProvider ssh(@NotNull ConnectionBuilder connectionBuilder, @NotNull PyRemoteSdkCredentials data) {
    return new PyRemoteSocketToLocalHostProvider() {
      // Maps each local port to the remote port forwarded for it, so each local port is forwarded
      // only once per session.
      private final Map<Integer, Integer> myRemotePorts = new HashMap<>();
      private SshSession mySession;

      @NotNull
      @Override
      public synchronized Pair<String, Integer> getRemoteSocket(int localPort) throws RemoteSdkException {
        Integer remotePort = myRemotePorts.get(localPort);
        if (remotePort == null) {
          if (mySession == null) mySession = connectionBuilder.connect();
          try {
            // Port 0 lets the remote server choose a free port on its loopback. JSch returns the
            // port it allocated.
            remotePort = mySession.getSession().setPortForwardingR("127.0.0.1:0:127.0.0.1:" + localPort);
          }
          catch (JSchException e) {
            throw new RemoteSdkException("Cannot forward a port of " + data.getHost() + " to the local port " + localPort, e);
          }
          // A port is cached only after forwarding succeeds, so a failed port is tried again on
          // the next call.
          myRemotePorts.put(localPort, remotePort);
        }
        return Pair.create("127.0.0.1", remotePort);
      }

      @Override
      public synchronized void close() {
        if (mySession != null) mySession.close();
        mySession = null;
        // The forwardings belonged to the closed session, so the cache is emptied. A later call
        // opens a new session.
        myRemotePorts.clear();
      }
    };
  }
}
