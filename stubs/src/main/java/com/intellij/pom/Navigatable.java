// Stand-in for the host IDE's platform: something the IDE can go to.
package com.intellij.pom;

public interface Navigatable {
  /** Goes there (e.g. opens the file in an editor). */
  default void navigate(boolean requestFocus) { }

  default boolean canNavigate() { return false; }

  default boolean canNavigateToSource() { return false; }
}
