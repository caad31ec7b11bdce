package com.intellij.lang.typescript.library;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * TypeScript's standard library files ("lib.d.ts", "lib.es2015.core.d.ts", ...) that the IDE ships. This build ships
 * none, so the set of library files is empty; names are still told apart.
 */
public final class TypeScriptLibraryProvider {
  private static final TypeScriptLibraryProvider INSTANCE = new TypeScriptLibraryProvider();

  @NotNull
  public static TypeScriptLibraryProvider getService(@NotNull Project project) {
    return INSTANCE;
  }

  /** The shipped library files. */
  @NotNull
  public static Set<VirtualFile> getAllLibraries(@NotNull Project project) {
    return Collections.emptySet();
  }

  /** Whether the name is the name of one of TypeScript's standard library files. */
  public boolean isLibraryFileName(@NotNull String fileName) {
    return fileName.equals("lib.d.ts") || fileName.startsWith("lib.") && fileName.endsWith(".d.ts");
  }
}
