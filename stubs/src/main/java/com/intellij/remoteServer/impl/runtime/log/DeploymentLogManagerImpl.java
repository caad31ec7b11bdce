// Stand-in for the host IDE's remote-server framework: the logs of a deployment, printed (each line with its log's name) as they come and kept.
package com.intellij.remoteServer.impl.runtime.log;

import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessListener;
import com.intellij.openapi.util.Key;
import com.intellij.remoteServer.runtime.deployment.DeploymentLogManager;
import com.intellij.remoteServer.runtime.log.LoggingHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class DeploymentLogManagerImpl implements DeploymentLogManager {
  private final String myName;
  private final PrintStream myOut;
  private final LoggingHandlerImpl myMainHandler;
  private final Map<String, LoggingHandlerImpl> myAdditional = new LinkedHashMap<>();

  public DeploymentLogManagerImpl(String name, PrintStream out) {
    myName = name;
    myOut = out;
    myMainHandler = new LoggingHandlerImpl(name);
  }

  @Override
  public LoggingHandler getMainLoggingHandler() {
    return myMainHandler;
  }

  @Override
  public synchronized LoggingHandler addAdditionalLog(String presentableName) {
    return myAdditional.computeIfAbsent(presentableName, LoggingHandlerImpl::new);
  }

  /** The text of the main log and of each named log so far. */
  public synchronized String getText() {
    StringBuilder text = new StringBuilder(myMainHandler.getText());
    for (LoggingHandlerImpl handler : myAdditional.values()) text.append(handler.getText());
    return text.toString();
  }

  @Override
  public void addTerminal(String presentableName, InputStream terminalOutput, OutputStream terminalInput) {
    LoggingHandler handler = addAdditionalLog(presentableName);
    Thread reader = new Thread(() -> {
      byte[] buffer = new byte[4096];
      try {
        for (int n; (n = terminalOutput.read(buffer)) > 0; ) handler.print(new String(buffer, 0, n, StandardCharsets.UTF_8));
      }
      catch (IOException ignored) {
        // the terminal closed
      }
    }, "terminal " + presentableName);
    reader.setDaemon(true);
    reader.start();
  }

  @Override
  public boolean isTtyLogSupported() {
    return false;
  }

  public class LoggingHandlerImpl implements LoggingHandler {
    private final String myLogName;
    private final StringBuilder myText = new StringBuilder();

    LoggingHandlerImpl(String logName) {
      myLogName = logName;
    }

    @Override
    public void print(String s) {
      synchronized (myText) {
        myText.append(s);
      }
      for (String line : s.split("\n", -1)) if (!line.isEmpty()) myOut.println("[" + myLogName + "] " + line);
    }

    public String getText() {
      synchronized (myText) {
        return myText.toString();
      }
    }

    @Override
    public void attachToProcess(OSProcessHandler handler) {
      handler.addProcessListener(new ProcessListener() {
        @Override
        public void onTextAvailable(ProcessEvent event, Key outputType) {
          print(event.getText());
        }
      });
    }

    @Override
    public void clear() {
      synchronized (myText) {
        myText.setLength(0);
      }
    }
  }
}
