// Stand-in for the host IDE's debugger: a breakpoint on a line (from 0) of a file (by URL).
package com.intellij.xdebugger.breakpoints;

public interface XLineBreakpoint<P extends XBreakpointProperties> extends XBreakpoint<P> {
  int getLine();

  String getFileUrl();

  String getPresentableFilePath();

  @Override
  XLineBreakpointType<P> getType();

  default boolean isTemporary() { return false; }
}
