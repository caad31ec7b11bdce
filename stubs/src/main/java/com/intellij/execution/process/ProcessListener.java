// Stand-in for the host IDE's platform: follows a process: its start, its output and its end.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

/**
 * Lacks the platform's processWillTerminate, so no listener hears that an end is coming.
 */
public interface ProcessListener {
  default void startNotified(ProcessEvent event) { }
  default void onTextAvailable(ProcessEvent event, Key outputType) { }
  default void processTerminated(ProcessEvent event) { }
}
