package com.intellij.database.console;

import org.jetbrains.annotations.NotNull;

/**
 * Runs an action on a data source's open connection after a time (e.g. a keep-alive query): the launcher schedules it
 * again each time it ran.
 */
public final class ConnectionTimer {
  /**
   * Not instantiable: the class only holds the descriptor interface.
   */
  private ConnectionTimer() {
  }

  /** What a launcher runs, when, and whether at all. */
  public interface ActionDescriptor {
    /** The time to wait before the action runs, in milliseconds. */
    long getTimeout(@NotNull ConnectionTimerLauncher launcher);

    /**
     * Asked on each launch; false leaves nothing scheduled.
     */
    boolean isEnabled(@NotNull ConnectionTimerLauncher launcher);

    /**
     * Asked anew on each launch.
     */
    @NotNull
    Runnable action(@NotNull ConnectionTimerLauncher launcher);
  }
}
