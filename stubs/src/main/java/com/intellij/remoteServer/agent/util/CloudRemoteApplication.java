// Stand-in for the host IDE's remote-server framework: an application an agent found on the server.
package com.intellij.remoteServer.agent.util;

public interface CloudRemoteApplication {
  String getName();

  String getWebUrl();
}
