// Stand-in for the host IDE's platform: told of projects opening and closing.
package com.intellij.openapi.project;

public interface ProjectManagerListener {
  default void projectOpened(Project project) { }

  default void projectClosed(Project project) { }
}
