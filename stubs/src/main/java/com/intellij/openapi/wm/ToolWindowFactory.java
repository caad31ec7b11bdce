// Stand-in for the host IDE's platform: fills a tool window (registered by id) with its contents.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

public interface ToolWindowFactory {
  void createToolWindowContent(Project project, ToolWindow toolWindow);

  default boolean shouldBeAvailable(Project project) {
    return true;
  }
}
