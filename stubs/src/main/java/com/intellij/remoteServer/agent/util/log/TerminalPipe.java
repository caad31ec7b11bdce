// Stand-in for the host IDE's remote-server framework: a pipe shown as a terminal: the process's output and errors, and the user's input to it.
package com.intellij.remoteServer.agent.util.log;

import com.intellij.remoteServer.agent.util.CloudAgentLoggingHandler;

import java.io.InputStream;
import java.io.OutputStream;

public abstract class TerminalPipe extends LogPipeBase {
  private final String myPipeName;
  private final CloudAgentLoggingHandler myLoggingHandler;

  public TerminalPipe(String pipeName, CloudAgentLoggingHandler loggingHandler) {
    myPipeName = pipeName;
    myLoggingHandler = loggingHandler;
  }

  @Override
  public void open() {
    myLoggingHandler.createTerminal(myPipeName, getOutputStream(), getInputStream(), getStderr());
  }

  protected abstract OutputStream getOutputStream();

  protected abstract InputStream getInputStream();

  protected abstract InputStream getStderr();
}
