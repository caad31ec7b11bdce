// Stand-in for the host IDE's debugger: a frame of a suspended program (or of a running kernel): its variables are its children.
package com.intellij.xdebugger.frame;

import com.intellij.xdebugger.XSourcePosition;

public abstract class XStackFrame extends XValueContainer {
  /** Where the frame is in the source, or null. */
  public XSourcePosition getSourcePosition() { return null; }
}
