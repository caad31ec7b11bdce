// Stand-in for the host's terminal plug-in: its console that shows a process's pseudo-terminal; here no process has one.
package com.intellij.terminal;

import com.intellij.execution.process.ProcessHandler;

public final class TerminalExecutionConsole {
  private TerminalExecutionConsole() { }

  /** Whether the process runs in a pseudo-terminal the console can show. */
  public static boolean isAcceptable(ProcessHandler processHandler) { return false; }
}
