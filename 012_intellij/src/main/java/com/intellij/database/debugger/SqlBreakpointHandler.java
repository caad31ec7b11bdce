/*
 * Handles breakpoints of the SQL line breakpoint type for one SqlDebugProcess; the debugger
 * platform calls register and unregister as such breakpoints are added or removed.
 */
package com.intellij.database.debugger;

import com.intellij.xdebugger.breakpoints.XBreakpointHandler;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;

import org.jetbrains.annotations.NotNull;

public class SqlBreakpointHandler extends XBreakpointHandler<XLineBreakpoint<SqlBreakpointProperties>> {
  private final SqlDebugProcess myProcess;

  public SqlBreakpointHandler(SqlDebugProcess process) {
    // The type class given to super decides which breakpoints the platform routes to this handler.
    super(SqlLineBreakpointType.class);
    myProcess = process;
  }

  @Override
  public void registerBreakpoint(@NotNull XLineBreakpoint breakpoint) {

  }

  @Override
  public void unregisterBreakpoint(@NotNull XLineBreakpoint breakpoint, boolean temporary) {

  }
}
