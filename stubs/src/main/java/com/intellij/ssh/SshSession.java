// Stand-in for the host IDE's SSH module: a signed-in SSH connection (over JSch).
package com.intellij.ssh;

import com.jcraft.jsch.Session;

public class SshSession implements AutoCloseable {
  private final Session mySession;

  public SshSession(Session session) { mySession = session; }

  public Session getSession() { return mySession; }

  public boolean isConnected() { return mySession.isConnected(); }

  /** Ends the connection. */
  public void disconnect() { mySession.disconnect(); }

  @Override
  public void close() { mySession.disconnect(); }
}
