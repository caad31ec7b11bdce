// Stand-in for the host IDE's platform: a running process as a run sees it: its output reaches the listeners once it is started.
package com.intellij.execution.process;

public abstract class ProcessHandler {
  public abstract void addProcessListener(ProcessListener listener);

  /** Starts telling the listeners of the output and the end. */
  public abstract void startNotify();

  /** Waits until the process ended and its end was told; false when that did not happen within the time (ms). */
  public abstract boolean waitFor(long timeoutInMilliseconds);

  public abstract void destroyProcess();

  /** The process's standard input, or null when it takes none. */
  public java.io.OutputStream getProcessInput() { return null; }

  /** Whether the process ended and its end was told. */
  public boolean isProcessTerminated() { return waitFor(0); }

  /** Whether the process was asked to end and has not ended yet. */
  public boolean isProcessTerminating() { return false; }
}
