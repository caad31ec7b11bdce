package com.intellij.lang.typescript.library;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import gnu.trove.TIntHashSet;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * TypeScript's standard library files ("lib.d.ts", "lib.es2015.core.d.ts", ...) that the IDE ships. This build ships
 * none, so the set of library files is empty; names are still told apart.
 */
public class TypeScriptLibraryProvider {
  private static final TypeScriptLibraryProvider INSTANCE = new TypeScriptLibraryProvider();

  @NotNull
  public static TypeScriptLibraryProvider getService(@NotNull Project project) {
    TypeScriptLibraryProvider service = project.getService(TypeScriptLibraryProvider.class);
    return service != null ? service : INSTANCE;
  }

  /** The shipped library files. */
  @NotNull
  public static Set<VirtualFile> getAllLibraries(@NotNull Project project) {
    return Collections.emptySet();
  }

  /** Whether the file is one of the library files (bundled or custom). */
  public static boolean checkLibraryFile(@NotNull Project project, @NotNull VirtualFile file) {
    return getAllLibraries(project).contains(file);
  }

  /** Whether the name is the name of one of TypeScript's standard library files. */
  public boolean isLibraryFileName(@NotNull String fileName) {
    return fileName.equals("lib.d.ts") || fileName.startsWith("lib.") && fileName.endsWith(".d.ts");
  }

  /** The file ids of the bundled (else the custom) library files. */
  @NotNull
  public TIntHashSet getLibrariesIds(boolean bundled) {
    return new TIntHashSet();
  }

  /** The file ids of the library files in use (the custom ones where set, else the bundled ones). */
  @NotNull
  public TIntHashSet getEffectiveLibrariesIds() {
    return new TIntHashSet();
  }
}
