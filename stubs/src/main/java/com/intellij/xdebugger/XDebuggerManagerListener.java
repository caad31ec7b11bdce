// Stand-in for the host IDE's debugger: told when a project's debug processes start and stop (XDebuggerManager.TOPIC).
package com.intellij.xdebugger;

public interface XDebuggerManagerListener {
  default void processStarted(XDebugProcess debugProcess) { }

  default void processStopped(XDebugProcess debugProcess) { }
}
