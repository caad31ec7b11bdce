package com.intellij.lang.javascript.modules;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ConsoleView;

import org.jetbrains.annotations.NotNull;

/**
 * The busy mark of a console while its process runs. A console of the headless host has no such mark, so installing it
 * leaves the console as it is.
 */
public final class ConsoleProgress {
  private ConsoleProgress() {
  }

  /**
   * The console keeps its look for the whole run. Calling this changes nothing.
   */
  public static void install(@NotNull ConsoleView console, @NotNull ProcessHandler processHandler) {
  }
}
