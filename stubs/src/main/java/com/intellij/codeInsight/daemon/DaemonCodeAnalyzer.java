// Stand-in for the host IDE's platform: the background highlighting of a project's open files (analysed again when restarted).
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DaemonCodeAnalyzer {
  private static final Map<Project, DaemonCodeAnalyzer> ourInstances = new ConcurrentHashMap<>();
  private volatile int myRestartCount;

  public static DaemonCodeAnalyzer getInstance(Project project) {
    return ourInstances.computeIfAbsent(project, p -> new DaemonCodeAnalyzer());
  }

  /** Drops what was found and analyses the open files again (here: counts the restarts; the start analyses files when opened). */
  public void restart() { myRestartCount++; }

  /** Analyses the file again (here: counts the restart). */
  public void restart(com.intellij.psi.PsiFile file) { myRestartCount++; }

  public int getRestartCount() { return myRestartCount; }
}
