// Stand-in for the host IDE's platform: the Run tool window's tabs of a project: the runs shown (the process is started and its output
// read by whoever runs it, as the start's run verb does).
package com.intellij.execution.ui;

import com.intellij.execution.ExecutionManager;
import com.intellij.execution.Executor;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

public class RunContentManager {
  private final List<RunContentDescriptor> myDescriptors = new ArrayList<>();

  public static RunContentManager getInstance(Project project) { return ExecutionManager.getInstance(project).getContentManager(); }

  public synchronized List<RunContentDescriptor> getAllDescriptors() { return new ArrayList<>(myDescriptors); }

  /**
   * Only records it here; the platform opens a Run tab.
   */
  public synchronized void showRunContent(Executor executor, RunContentDescriptor descriptor) { myDescriptors.add(descriptor); }
}
