// Stand-in for the host IDE's remote-server framework: a log shown to the user.
package com.intellij.remoteServer.runtime.log;

import com.intellij.execution.process.OSProcessHandler;

public interface LoggingHandler {
  void print(String s);

  /** Shows the process's output in this log. */
  void attachToProcess(OSProcessHandler handler);

  void clear();
}
