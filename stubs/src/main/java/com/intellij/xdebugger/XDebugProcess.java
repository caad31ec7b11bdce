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

  /**
   * Null here; IntelliJ's getProcessHandler is final and falls back to a default handler, so it
   * never gives null.
   */
  public ProcessHandler getProcessHandler() { return null; }

  /** The console of the debugged process (none by default). */
  public ExecutionConsole createConsole() { return null; }

  /** The session has started: the process begins debugging. */
  public void sessionInitialized() { }

  /** The session stops. */
  public void stop() { }

  /** The handlers of the breakpoint types the process sets (none by default). */
  public com.intellij.xdebugger.breakpoints.XBreakpointHandler<?>[] getBreakpointHandlers() {
    return new com.intellij.xdebugger.breakpoints.XBreakpointHandler<?>[0];
  }

  public com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider getEditorsProvider() { return null; }

  /** Evaluates expressions while the program runs (none by default). */
  public com.intellij.xdebugger.evaluation.XDebuggerEvaluator getEvaluator() { return null; }

  public void resume(com.intellij.xdebugger.frame.XSuspendContext context) { }

  public void startStepOver(com.intellij.xdebugger.frame.XSuspendContext context) { }

  public void startStepInto(com.intellij.xdebugger.frame.XSuspendContext context) { }

  public void startStepOut(com.intellij.xdebugger.frame.XSuspendContext context) { }

  public void startPausing() { }

  public void runToPosition(XSourcePosition position, com.intellij.xdebugger.frame.XSuspendContext context) { }

  /** Adds the process's own actions to the debugger's toolbars. */
  public void registerAdditionalActions(com.intellij.openapi.actionSystem.DefaultActionGroup leftToolbar,
                                        com.intellij.openapi.actionSystem.DefaultActionGroup topToolbar,
                                        com.intellij.openapi.actionSystem.DefaultActionGroup settings) { }

  public boolean checkCanPerformCommands() { return true; }
}
