// Stand-in for the host IDE's remote-server framework: the host and port a Java debugger attaches to.
package com.intellij.remoteServer.runtime.deployment.debug;

public class JavaDebugConnectionData implements DebugConnectionData {
  private final String myHost;
  private final int myPort;

  public JavaDebugConnectionData(String host, int port) {
    myHost = host;
    myPort = port;
  }

  public String getHost() {
    return myHost;
  }

  public int getPort() {
    return myPort;
  }
}
