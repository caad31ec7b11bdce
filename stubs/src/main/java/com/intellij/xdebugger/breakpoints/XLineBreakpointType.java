// Stand-in for the host IDE's debugger: a kind of breakpoint set on a line of a file.
package com.intellij.xdebugger.breakpoints;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class XLineBreakpointType<P extends XBreakpointProperties> extends XBreakpointType<XLineBreakpoint<P>, P> {
  protected XLineBreakpointType(String id, String title) {
    super(id, title);
  }

  /**
   * True here for any file and line; IntelliJ's default is false.
   */
  public boolean canPutAt(VirtualFile file, int line, Project project) { return true; }

  public abstract P createBreakpointProperties(VirtualFile file, int line);

  /** What edits a breakpoint's condition and log expressions; null for none. */
  public com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider getEditorsProvider(XLineBreakpoint<P> breakpoint, Project project) {
    return null;
  }
}
