// Stand-in for the host IDE's remote-server framework: the logs of a deployment: the main one and named ones (a name whose log closed gets a new log),
// and terminals; each printed (each line with the deployment's and the log's names) as it comes, and kept.
package com.intellij.remoteServer.impl.runtime.log;

import com.intellij.remoteServer.runtime.deployment.DeploymentLogManager;
import com.intellij.remoteServer.runtime.log.LoggingHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class DeploymentLogManagerImpl implements DeploymentLogManager {
  private final String myName;
  private final PrintStream myOut;
  private final LoggingHandlerImpl myMainHandler;
  private final List<LoggingHandlerBase> myAdditional = new ArrayList<>();

  public DeploymentLogManagerImpl(String name, PrintStream out) {
    myName = name;
    myOut = out;
    myMainHandler = new LoggingHandlerImpl(name, name, out);
  }

  @Override
  public LoggingHandlerImpl getMainLoggingHandler() {
    return myMainHandler;
  }

  public boolean isMainHandlerVisible() {
    return true;
  }

  @Override
  public synchronized LoggingHandler addAdditionalLog(String presentableName) {
    for (int i = myAdditional.size() - 1; i >= 0; i--) {
      LoggingHandlerBase handler = myAdditional.get(i);
      if (handler instanceof LoggingHandlerImpl && handler.getPresentableName().equals(presentableName) && !handler.isClosed()) {
        return (LoggingHandlerImpl)handler;
      }
    }
    LoggingHandlerImpl handler = new LoggingHandlerImpl(presentableName, myName + ": " + presentableName, myOut);
    myAdditional.add(handler);
    return handler;
  }

  public synchronized List<LoggingHandlerBase> getAdditionalLoggingHandlers() {
    return new ArrayList<>(myAdditional);
  }

  public synchronized void removeAdditionalLog(String presentableName) {
    myAdditional.removeIf(handler -> handler.getPresentableName().equals(presentableName));
  }

  /** The text of the main log and of each named log so far. */
  public synchronized String getText() {
    StringBuilder text = new StringBuilder(myMainHandler.getText());
    for (LoggingHandlerBase handler : myAdditional) {
      text.append(handler instanceof LoggingHandlerImpl ? ((LoggingHandlerImpl)handler).getText() : ((TerminalHandlerBase)handler).getText());
    }
    return text.toString();
  }

  @Override
  public void addTerminal(String presentableName, InputStream terminalOutput, OutputStream terminalInput) {
    TerminalHandlerBase terminal =
      new TerminalHandlerBase(presentableName, new LoggingHandlerImpl(presentableName, myName + ": " + presentableName, myOut), terminalInput);
    synchronized (this) {
      myAdditional.add(terminal);
    }
    Thread reader = new Thread(() -> {
      byte[] buffer = new byte[4096];
      try {
        for (int n; (n = terminalOutput.read(buffer)) > 0; ) terminal.print(new String(buffer, 0, n, StandardCharsets.UTF_8));
      }
      catch (IOException ignored) {
        // the terminal closed
      }
      terminal.close();
    }, "terminal " + presentableName);
    reader.setDaemon(true);
    reader.start();
  }

  @Override
  public boolean isTtyLogSupported() {
    return false;
  }
}
