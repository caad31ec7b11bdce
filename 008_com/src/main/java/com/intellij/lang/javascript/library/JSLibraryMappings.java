package com.intellij.lang.javascript.library;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.webcore.libraries.ScriptingLibraryMappings;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Which JavaScript libraries (by name) are used where in a project (a folder, or null: the whole project).
 */
public class JSLibraryMappings extends ScriptingLibraryMappings {
  /**
   * LinkedHashMap takes the null key, the project-wide entry, and keeps insertion order.
   */
  private final Map<VirtualFile, Set<String>> myAssociations = new LinkedHashMap<>();

  public static JSLibraryMappings getInstance(@NotNull Project project) {
    return ServiceManager.getService(project, JSLibraryMappings.class);
  }

  /** Uses the library in the folder (null: the project); predefined says it is one of the predefined libraries. */
  public void associate(@Nullable VirtualFile file, @NotNull String libraryName, boolean predefined) {
    // A name added twice is kept once.
    myAssociations.computeIfAbsent(file, f -> new LinkedHashSet<>()).add(libraryName);
  }

  public void disassociate(@Nullable VirtualFile file, @NotNull String libraryName) {
    Set<String> names = myAssociations.get(file);
    // An emptied set stays in the map.
    if (names != null) names.remove(libraryName);
  }

  /** The names of the libraries used in the folder (null: the project). */
  @NotNull
  public Set<String> getAssociatedLibraries(@Nullable VirtualFile file) {
    // For a known folder the stored set itself is returned, and Set.of() cannot be changed, so
    // callers must not change either.
    return myAssociations.getOrDefault(file, Set.of());
  }
}
