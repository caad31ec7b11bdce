package com.intellij.lang.javascript.library;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * The JavaScript libraries of a project: changes to their mappings take effect when committed.
 */
public class JSLibraryManager {
  private int myCommits;

  public static JSLibraryManager getInstance(@NotNull Project project) {
    return ServiceManager.getService(project, JSLibraryManager.class);
  }

  /** Makes the changed mappings take effect (the libraries' files are then read in the project). */
  public void commitChanges() {
    myCommits++;
  }

  /** How many times changes were committed. */
  public int getCommitCount() {
    return myCommits;
  }
}
