// Stand-in for the host IDE's SSH module: what tells SSH sessions apart: the host, port and user they sign in to.
package com.intellij.ssh;

import java.util.Objects;

public final class SshSessionKey {
  private final String myHost;
  private final int myPort;
  private final String myUserName;

  public SshSessionKey(String host, int port, String userName) {
    myHost = host;
    myPort = port;
    myUserName = userName;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof SshSessionKey && Objects.equals(myHost, ((SshSessionKey)o).myHost) && myPort == ((SshSessionKey)o).myPort &&
           Objects.equals(myUserName, ((SshSessionKey)o).myUserName);
  }

  @Override
  public int hashCode() { return Objects.hash(myHost, myPort, myUserName); }

  @Override
  public String toString() { return myUserName + "@" + myHost + ":" + myPort; }
}
