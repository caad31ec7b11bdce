// Stand-in for the host IDE's platform: a runner whose run gives its content descriptor as a promise.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.ui.RunContentDescriptor;

import org.jetbrains.concurrency.Promise;

public abstract class AsyncProgramRunner<Settings> implements ProgramRunner<Settings> {
  protected abstract Promise<RunContentDescriptor> execute(ExecutionEnvironment environment, RunProfileState state) throws ExecutionException;

  /** Gets the profile's state and runs it (what the run shows, it shows itself). */
  @Override
  public void execute(ExecutionEnvironment environment) throws ExecutionException {
    RunProfileState state = environment.getRunProfile().getState(environment.getExecutor(), environment);
    if (state == null) return;
    // The promised descriptor is dropped here; the platform shows it in the run's tab.
    execute(environment, state);
  }
}
