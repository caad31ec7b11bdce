// Stand-in for the host IDE's platform: something a process did: gave text, or ended (with its exit code).
package com.intellij.execution.process;

public class ProcessEvent {
  private final OSProcessHandler myHandler;
  private final String myText;
  private final int myExitCode;

  public ProcessEvent(OSProcessHandler handler, String text) { this(handler, text, 0); }
  public ProcessEvent(OSProcessHandler handler, int exitCode) { this(handler, null, exitCode); }

  private ProcessEvent(OSProcessHandler handler, String text, int exitCode) {
    myHandler = handler;
    myText = text;
    myExitCode = exitCode;
  }

  public OSProcessHandler getProcessHandler() { return myHandler; }
  public String getText() { return myText; }
  public int getExitCode() { return myExitCode; }
}
