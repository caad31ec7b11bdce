package com.intellij.database.script;

import org.jetbrains.annotations.NotNull;

/**
 * Finds where statements run: the consoles of data sources, each offered as a runner.
 */
public abstract class PersistenceConsoleProvider {
  protected PersistenceConsoleProvider() {
  }

  /**
   * A place the statements can run.
   */
  public abstract static class Runner implements Runnable {
    private final String myName;

    protected Runner(@NotNull String name) {
      myName = name;
    }

    @NotNull
    public String getName() {
      return myName;
    }

    @Override
    public String toString() {
      // A runner reads by its name wherever it is turned into a string.
      return myName;
    }
  }
}
