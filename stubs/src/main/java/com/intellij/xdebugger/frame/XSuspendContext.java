// Stand-in for the host IDE's debugger: the state of a suspended program: its execution stacks (threads), one of them active.
package com.intellij.xdebugger.frame;

public abstract class XSuspendContext {
  public XExecutionStack getActiveExecutionStack() { return null; }

  public XExecutionStack[] getExecutionStacks() {
    XExecutionStack stack = getActiveExecutionStack();
    return stack == null ? new XExecutionStack[0] : new XExecutionStack[]{stack};
  }
}
