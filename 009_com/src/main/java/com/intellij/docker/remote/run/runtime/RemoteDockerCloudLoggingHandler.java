package com.intellij.docker.remote.run.runtime;

import com.intellij.remoteServer.agent.util.CloudAgentLoggingHandler;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;

/**
 * Takes the terminal of a container run (attach or exec) as streams: the container's output and errors to read, its input to
 * write. Other log lines are dropped.
 */
class RemoteDockerCloudLoggingHandler implements CloudAgentLoggingHandler {
  /**
   * Opened once by createTerminal. The getters block until then.
   */
  private final CountDownLatch myTerminalCreated = new CountDownLatch(1);
  /**
   * Volatile so a thread released by the latch sees the streams.
   */
  private volatile InputStream myTerminalOutput;
  private volatile InputStream myStderr;
  private volatile OutputStream myTerminalInput;

  @Override
  public void println(String message) {
  }

  @Override
  public boolean isTtySupported() {
    return false;
  }

  @Override
  public LogListener getOrCreateLogListener(String pipeName) {
    return new LogListener() {
      @Override
      public void lineLogged(String line) {
      }

      @Override
      public void close() {
      }
    };
  }

  @Override
  public void createTerminal(String pipeName, OutputStream terminalInput, InputStream terminalOutput, InputStream stderr) {
    myTerminalInput = terminalInput;
    myTerminalOutput = terminalOutput;
    myStderr = stderr;
    myTerminalCreated.countDown();
  }

  /** Waits until the terminal is there. */
  void wait4() {
    try {
      myTerminalCreated.await();
    }
    catch (InterruptedException e) {
      // On interrupt this returns without waiting, so the getters may return null.
      Thread.currentThread().interrupt();
    }
  }

  InputStream getTerminalOutput() {
    wait4();
    return myTerminalOutput;
  }

  InputStream getStderr() {
    wait4();
    return myStderr;
  }

  OutputStream getTerminalInput() {
    wait4();
    return myTerminalInput;
  }
}
