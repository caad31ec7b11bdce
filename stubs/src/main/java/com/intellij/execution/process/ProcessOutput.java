// Stand-in for the host IDE's platform: what a process wrote to its standard output and error, and its exit code.
package com.intellij.execution.process;

public class ProcessOutput {
  private final StringBuilder myStdout = new StringBuilder();
  private final StringBuilder myStderr = new StringBuilder();
  private volatile int myExitCode;

  public synchronized void appendStdout(String text) { myStdout.append(text); }
  public synchronized void appendStderr(String text) { myStderr.append(text); }
  public synchronized String getStdout() { return myStdout.toString(); }
  public int getExitCode() { return myExitCode; }
  public void setExitCode(int exitCode) { myExitCode = exitCode; }
}
