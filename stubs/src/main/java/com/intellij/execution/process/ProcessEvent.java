// Stand-in for the host IDE's platform: something a process did: gave text, or ended (with its exit code).
package com.intellij.execution.process;

/**
 * Events here carry no handler; the platform's events give the handler that sent them.
 */
public class ProcessEvent {
  private final String myText;
  private final int myExitCode;

  public ProcessEvent(String text) { this(text, 0); }
  public ProcessEvent(int exitCode) { this(null, exitCode); }

  private ProcessEvent(String text, int exitCode) {
    myText = text;
    myExitCode = exitCode;
  }

  public String getText() { return myText; }
  /** The handler that sent the event (not known here). */
  public ProcessHandler getProcessHandler() { return null; }
  public int getExitCode() { return myExitCode; }
}
