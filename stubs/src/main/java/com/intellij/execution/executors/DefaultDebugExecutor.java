// Stand-in for the host IDE's platform: the executor that debugs a configuration.
package com.intellij.execution.executors;

import com.intellij.execution.Executor;

public class DefaultDebugExecutor extends Executor {
  public static final String EXECUTOR_ID = "Debug";

  @Override public String getId() { return EXECUTOR_ID; }
  @Override public String getActionName() { return "Debug"; }

  /** The registered debug executor. */
  public static Executor getDebugExecutorInstance() {
    return Executor.findExecutorById(EXECUTOR_ID);
  }
}
