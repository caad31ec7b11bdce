// Stand-in for the host IDE's remote-server framework: where an agent reports the error of a call (the caller's task executor turns it into a failure).
package com.intellij.remoteServer.agent.util;

public interface CloudAgentErrorHandler {
  void onError(String message);
}
