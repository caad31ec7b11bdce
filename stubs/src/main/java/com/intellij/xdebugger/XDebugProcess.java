// Stand-in for the host IDE's debugger: the process side of a debug session: the debugged process's handler and what the session
// tells it (started, stopped).
package com.intellij.xdebugger;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ExecutionConsole;

public abstract class XDebugProcess {
  private final XDebugSession mySession;

  protected XDebugProcess(XDebugSession session) {
    mySession = session;
  }

  public XDebugSession getSession() { return mySession; }

  public abstract ProcessHandler getProcessHandler();

  /** The console of the debugged process (none by default). */
  public ExecutionConsole createConsole() { return null; }

  /** The session has started: the process begins debugging. */
  public void sessionInitialized() { }

  /** The session stops. */
  public void stop() { }
}
