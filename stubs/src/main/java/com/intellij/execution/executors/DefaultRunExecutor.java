// Stand-in for the host IDE's platform: the executor that runs a configuration.
package com.intellij.execution.executors;

import com.intellij.execution.Executor;

public class DefaultRunExecutor extends Executor {
  public static final String EXECUTOR_ID = "Run";

  @Override public String getId() { return EXECUTOR_ID; }
  @Override public String getActionName() { return "Run"; }

  public static Executor getRunExecutorInstance() { return findExecutorById(EXECUTOR_ID); }
}
