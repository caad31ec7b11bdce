// Stand-in for the host IDE's remote-server framework: an agent's debug log.
package com.intellij.remoteServer.agent.util;

public interface CloudAgentLogger {
  void debugEx(Exception e);

  void debug(String message);
}
