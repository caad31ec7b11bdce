// Stand-in for the host IDE's platform: a project's runs: the Run tool window's content manager.
package com.intellij.execution;

import com.intellij.execution.ui.RunContentManager;
import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ExecutionManager {
  private static final Map<Project, ExecutionManager> ourInstances = new ConcurrentHashMap<>();

  private final RunContentManager myContentManager = new RunContentManager();

  public static ExecutionManager getInstance(Project project) {
    return ourInstances.computeIfAbsent(project, p -> new ExecutionManager());
  }

  public RunContentManager getContentManager() { return myContentManager; }
}
