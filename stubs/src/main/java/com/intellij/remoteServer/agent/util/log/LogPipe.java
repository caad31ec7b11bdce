// Stand-in for the host IDE's remote-server framework: a pipe whose input stream is read line by line (to its end), in a thread of its own, into a named log.
package com.intellij.remoteServer.agent.util.log;

import com.intellij.remoteServer.agent.util.CloudAgentLogger;
import com.intellij.remoteServer.agent.util.CloudAgentLoggingHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public abstract class LogPipe extends LogPipeBase {
  private final String myDeploymentName;
  private final String myLogPipeName;
  private final CloudAgentLogger myLogger;
  private final CloudAgentLoggingHandler myLoggingHandler;
  private boolean myLogDebugEnabled;

  public LogPipe(String deploymentName, String logPipeName, CloudAgentLogger logger, CloudAgentLoggingHandler loggingHandler) {
    myDeploymentName = deploymentName;
    myLogPipeName = logPipeName;
    myLogger = logger;
    myLoggingHandler = loggingHandler;
  }

  protected abstract InputStream createInputStream(String deploymentName);

  @Override
  public void open() {
    InputStream input = createInputStream(myDeploymentName);
    if (input == null) return;
    CloudAgentLoggingHandler.LogListener listener = myLoggingHandler.getOrCreateLogListener(myLogPipeName);
    Thread reader = new Thread(() -> {
      try (BufferedReader lines = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8))) {
        // read to the stream's end: closing the pipe ends its stream, and what came before is still logged
        for (String line; (line = lines.readLine()) != null; ) listener.lineLogged(line);
      }
      catch (IOException e) {
        if (!isClosed()) myLogger.debugEx(e);
      }
      finally {
        listener.close();
      }
    }, "log pipe " + myLogPipeName + " of " + myDeploymentName);
    reader.setDaemon(true);
    reader.start();
  }

  public void setLogDebugEnabled(boolean logDebugEnabled) {
    myLogDebugEnabled = logDebugEnabled;
  }

  public boolean isLogDebugEnabled() {
    return myLogDebugEnabled;
  }

  protected void debug(String message) {
    if (myLogDebugEnabled) myLogger.debug(message);
  }
}
