// Stand-in for the host IDE's remote-server framework: the logs of a deployment: the main one, named ones and terminals.
package com.intellij.remoteServer.runtime.deployment;

import com.intellij.remoteServer.runtime.log.LoggingHandler;

import java.io.InputStream;
import java.io.OutputStream;

public interface DeploymentLogManager {
  LoggingHandler getMainLoggingHandler();

  LoggingHandler addAdditionalLog(String presentableName);

  void addTerminal(String presentableName, InputStream terminalOutput, OutputStream terminalInput);

  boolean isTtyLogSupported();

  void removeAdditionalLog(String presentableName);
}
