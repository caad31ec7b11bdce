// Stand-in for the host IDE's platform: a running process as a run sees it: its output reaches the listeners once it is started.
package com.intellij.execution.process;

/** Its user data carries what the run put on it (such as the path mappings of a remote run). */
public abstract class ProcessHandler extends com.intellij.openapi.util.UserDataHolderBase {
  /**
   * Abstract here, so removing and notifying need a handler that keeps listeners; the platform's
   * ProcessHandler keeps them itself.
   */
  public abstract void addProcessListener(ProcessListener listener);

  /** Stops telling the listener (the handlers that keep listeners remove it). */
  public void removeProcessListener(ProcessListener listener) { }

  /** Tells the listeners of text as if the process printed it (the handlers that keep listeners tell them). */
  public void notifyTextAvailable(String text, com.intellij.openapi.util.Key<?> outputType) { }

  /** Starts telling the listeners of the output and the end. */
  public abstract void startNotify();

  /** Waits until the process ended and its end was told; false when that did not happen within the time (ms). */
  public abstract boolean waitFor(long timeoutInMilliseconds);

  /** Waits for the process's end. */
  public boolean waitFor() { return waitFor(Long.MAX_VALUE); }

  public abstract void destroyProcess();

  /** The process's standard input, or null when it takes none. */
  public java.io.OutputStream getProcessInput() { return null; }

  /** Whether the process ended and its end was told. */
  public boolean isProcessTerminated() { return waitFor(0); }

  /** Whether startNotify was called (the listeners hear of the output). */
  public boolean isStartNotified() { return false; }

  /** Whether the process was asked to end and has not ended yet. */
  public boolean isProcessTerminating() { return false; }
}
