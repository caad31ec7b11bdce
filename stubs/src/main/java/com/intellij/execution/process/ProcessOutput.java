// Stand-in for the host IDE's platform: what a process wrote to its standard output and error, and its exit code.
package com.intellij.execution.process;

public class ProcessOutput {
  private final StringBuilder myStdout = new StringBuilder();
  private final StringBuilder myStderr = new StringBuilder();
  private volatile int myExitCode;

  public synchronized void appendStdout(String text) { myStdout.append(text); }
  public synchronized void appendStderr(String text) { myStderr.append(text); }
  public synchronized String getStdout() { return myStdout.toString(); }
  public synchronized String getStderr() { return myStderr.toString(); }
  /** The lines of the standard output (none when it is empty). */
  public java.util.List<String> getStdoutLines() {
    String stdout = getStdout();
    return stdout.isEmpty() ? java.util.List.of() : java.util.Arrays.asList(stdout.split("\r?\n"));
  }
  public java.util.List<String> getStderrLines() { return java.util.Arrays.asList(getStderr().split("\r?\n")); }
  private volatile boolean myTimeout;
  public boolean isTimeout() { return myTimeout; }
  public void setTimeout() { myTimeout = true; }
  /** Whether the process ended in time with exit code 0; else the failure is logged. */
  public boolean checkSuccess(com.intellij.openapi.diagnostic.Logger logger) {
    if (myExitCode == 0 && !myTimeout) return true;
    logger.info((myTimeout ? "timed out" : "exit code " + myExitCode) + "\nstdout: " + getStdout() + "\nstderr: " + getStderr());
    return false;
  }
  public int getExitCode() { return myExitCode; }
  public void setExitCode(int exitCode) {
    myExitCode = exitCode;
    myExitCodeSet = true;
  }
  private volatile boolean myExitCodeSet;
  /** Whether an exit code was set (the process ended, not stopped waiting for). */
  public boolean isExitCodeSet() { return myExitCodeSet; }

  /** The lines of the standard output, the empty ones left out when asked. */
  public java.util.List<String> getStdoutLines(boolean excludeEmptyLines) {
    java.util.List<String> lines = new java.util.ArrayList<>(getStdoutLines());
    if (excludeEmptyLines) lines.removeIf(line -> line.trim().isEmpty());
    return lines;
  }
}
