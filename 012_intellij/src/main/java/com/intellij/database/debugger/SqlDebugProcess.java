/*
 * Runs one SQL debug session for a DBMS-specific facade. SqlDebuggerUtil's runner creates it
 * inside the session, and the session then asks it for editor providers and breakpoint handlers.
 */
package com.intellij.database.debugger;

import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.breakpoints.XBreakpointHandler;
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider;

import org.jetbrains.annotations.NotNull;

public class SqlDebugProcess extends XDebugProcess {
  /**
   * Debugger backend looked up for the data source's DBMS.
   */
  private final SqlDebuggerFacade myFacade;

  public SqlDebugProcess(@NotNull XDebugSession session, @NotNull SqlDebuggerFacade facade) {
    super(session);
    myFacade = facade;
  }

  @NotNull
  @Override
  public XDebuggerEditorsProvider getEditorsProvider() {
    return new SqlDebuggerEditorsProvider();
  }

  @Override
  public void sessionInitialized() {
    super.sessionInitialized();
  }

  @Override
  public void stop() {
  }

  @NotNull
  @Override
  public XBreakpointHandler<?>[] getBreakpointHandlers() {
    // Each call builds a new handler bound to this process.
    return new XBreakpointHandler[]{new SqlBreakpointHandler(this)};
  }
}
