// Stand-in for the host IDE's remote-server framework: the state of a connection to a server.
package com.intellij.remoteServer.runtime;

public enum ConnectionStatus {
  DISCONNECTED("Disconnected"), CONNECTED("Connected"), CONNECTING("Connecting");

  private final String myPresentableText;

  ConnectionStatus(String presentableText) {
    myPresentableText = presentableText;
  }

  public String getPresentableText() {
    return myPresentableText;
  }

  @Override
  public String toString() {
    return myPresentableText;
  }
}
