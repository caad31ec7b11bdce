// Stand-in for the host IDE's debugger: told what happens to a debug session.
package com.intellij.xdebugger;

import java.util.EventListener;

public interface XDebugSessionListener extends EventListener {
  default void sessionPaused() { }

  default void sessionResumed() { }

  default void sessionStopped() { }

  default void stackFrameChanged() { }

  default void beforeSessionResume() { }
}
