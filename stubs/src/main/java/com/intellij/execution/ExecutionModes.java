// Stand-in for the host IDE's platform: the ways of waiting for an external process.
package com.intellij.execution;

public final class ExecutionModes {
  private ExecutionModes() { }

  /** Waits on the calling thread, for at most the timeout (ms). */
  public static class SameThreadMode extends ExecutionMode {
    public SameThreadMode(int timeout) { super(false, null, timeout); }
  }
}
