package com.intellij.javascript.debugger;

import com.intellij.execution.configurations.GeneralCommandLine;

import java.util.function.UnaryOperator;

import org.jetbrains.annotations.NotNull;

/**
 * Adds what debugging needs to a command line: before the run's own options are set (node's options come first) and
 * after; filters what the debugger prints.
 */
public interface CommandLineDebugConfigurator {
  /**
   * Does nothing by default. It runs before the run's own options are added, so options placed
   * here, such as node's, come first.
   */
  default void beforeBaseConfiguring(@NotNull GeneralCommandLine commandLine) {
  }

  /**
   * Every configurator must implement this step, which runs after the run's own options are set.
   */
  void afterBaseConfiguring(@NotNull GeneralCommandLine commandLine);

  /** Filters the process's output (nothing is left out by default). */
  default UnaryOperator<String> createMessagesFilter() {
    return UnaryOperator.identity();
  }
}
