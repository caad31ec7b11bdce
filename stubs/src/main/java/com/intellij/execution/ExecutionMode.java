// Stand-in for the host IDE's platform: how an external process is waited for: its timeout (ms, 0 or less for none), whether the
// user may cancel it, and the title of its progress.
package com.intellij.execution;

public class ExecutionMode {
  private final int myTimeout;

  public ExecutionMode(boolean cancelable, String title, int timeout) {
    // Cancelable and title are dropped here; the platform's mode keeps them.
    myTimeout = timeout;
  }

  public int getTimeout() { return myTimeout; }
}
