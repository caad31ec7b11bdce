/*
 * Holds the settings of one SQL line breakpoint and exposes them to the platform's state
 * persistence.
 */
package com.intellij.database.debugger;

import com.intellij.xdebugger.breakpoints.XBreakpointProperties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlBreakpointProperties extends XBreakpointProperties<SqlBreakpointProperties> {
  @Nullable
  @Override
  public SqlBreakpointProperties getState() {
    // Returning this makes the object itself the saved state.
    return this;
  }

  @Override
  public void loadState(@NotNull SqlBreakpointProperties state) {

  }
}
