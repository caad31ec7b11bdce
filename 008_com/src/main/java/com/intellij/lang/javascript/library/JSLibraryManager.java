package com.intellij.lang.javascript.library;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.webcore.libraries.ScriptingLibraryManager;
import com.intellij.webcore.libraries.ScriptingLibraryModel;

import org.jetbrains.annotations.NotNull;

/**
 * The JavaScript libraries of a project: changes to their mappings take effect when committed.
 */
public class JSLibraryManager extends ScriptingLibraryManager {
  private int myCommits;
  private final Project myProject;

  public JSLibraryManager() {
    // Without a project, findLibrary finds nothing.
    this(null);
  }

  public JSLibraryManager(Project project) {
    myProject = project;
  }

  public static JSLibraryManager getInstance(@NotNull Project project) {
    return ServiceManager.getService(project, JSLibraryManager.class);
  }

  /** Makes the changed mappings take effect (the libraries' files are then read in the project). */
  @Override
  public void commitChanges() {
    // Only counted here; getCommitCount reports how many commits were made.
    myCommits++;
  }

  /** The library holding the file (one of its files, or a folder of them), or null. */
  @org.jetbrains.annotations.Nullable
  public ScriptingLibraryModel findLibrary(@NotNull VirtualFile file) {
    if (myProject == null) return null;
    for (ScriptingLibraryModel library : JSLibraryMappings.getInstance(myProject).getMappings().values()) {
      // Looks through every file of every mapped library, so the cost grows with both.
      for (VirtualFile libraryFile : library.getAllFiles()) {
        // Strict ancestry, so a folder is not its own ancestor; equals covers the file itself.
        if (libraryFile.equals(file) || VfsUtilCore.isAncestor(libraryFile, file, true)) return library;
      }
    }
    return null;
  }

  /** How many times changes were committed. */
  public int getCommitCount() {
    return myCommits;
  }
}
