// Stand-in for the host IDE's remote-server framework: an agent's logging handler writing to a deployment's logs: lines into the main log, named logs, terminals.
package com.intellij.remoteServer.util;

import com.intellij.remoteServer.agent.util.CloudAgentLoggingHandler;
import com.intellij.remoteServer.impl.runtime.log.LoggingHandlerBase;
import com.intellij.remoteServer.runtime.deployment.DeploymentLogManager;
import com.intellij.remoteServer.runtime.log.LoggingHandler;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;

public class CloudLoggingHandlerImpl implements CloudAgentLoggingHandler {
  private final DeploymentLogManager myLogManager;

  public CloudLoggingHandlerImpl(DeploymentLogManager logManager) {
    myLogManager = logManager;
  }

  @Override
  public void println(String message) {
    myLogManager.getMainLoggingHandler().print(message + "\n");
  }

  @Override
  public boolean isTtySupported() {
    return myLogManager.isTtyLogSupported();
  }

  @Override
  public LogListener getOrCreateLogListener(String pipeName) {
    LoggingHandler handler = myLogManager.addAdditionalLog(pipeName);
    return new LogListener() {
      @Override
      public void lineLogged(String line) {
        handler.print(line + "\n");
      }

      @Override
      public void close() {
        if (handler instanceof LoggingHandlerBase) ((LoggingHandlerBase)handler).close();
      }
    };
  }

  @Override
  public void createTerminal(String pipeName, OutputStream terminalInput, InputStream terminalOutput, InputStream stderr) {
    myLogManager.addTerminal(pipeName, new SequenceInputStream(terminalOutput, stderr), terminalInput);
  }
}
