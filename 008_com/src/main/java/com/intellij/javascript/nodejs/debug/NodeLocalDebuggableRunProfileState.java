package com.intellij.javascript.nodejs.debug;

import com.intellij.execution.ExecutionResult;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.javascript.debugger.CommandLineDebugConfigurator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;

/** The state of a run of a local node that a debugger can attach to: it starts with the debugger's configurator, or with none. */
public interface NodeLocalDebuggableRunProfileState {
  /**
   * A null configurator runs node without debugger options; the result arrives through the
   * promise.
   */
  Promise<ExecutionResult> execute(@Nullable CommandLineDebugConfigurator configurator);

  /** Folds the command line the console shows at the start (nothing by default). */
  default void foldCommandLine(@NotNull ConsoleView consoleView, @NotNull ProcessHandler processHandler) {
  }
}
