// Stand-in for the host IDE's platform: something that can be run: it gives the state that starts it.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.runners.ExecutionEnvironment;

public interface RunProfile {
  RunProfileState getState(Executor executor, ExecutionEnvironment environment) throws ExecutionException;

  String getName();

  /** The icon of the run (none unless the profile names one). */
  default javax.swing.Icon getIcon() { return null; }
}
