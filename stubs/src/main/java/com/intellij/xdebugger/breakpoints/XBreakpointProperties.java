// Stand-in for the host IDE's debugger: the settings a breakpoint type keeps for each of its breakpoints.
package com.intellij.xdebugger.breakpoints;

public abstract class XBreakpointProperties<T> {
  public T getState() { return null; }

  public void loadState(T state) { }
}
