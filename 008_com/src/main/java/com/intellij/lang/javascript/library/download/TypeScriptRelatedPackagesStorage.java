package com.intellij.lang.javascript.library.download;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The "@types" packages installed along with a downloaded one (its dependencies), by types folder and package name
 * (project service).
 */
public class TypeScriptRelatedPackagesStorage {
  /**
   * Keys are "<types folder path>/<package name>". A concurrent map, so reads and writes need no
   * extra locking.
   */
  private final Map<String, List<String>> myRelatedPackages = new ConcurrentHashMap<>();

  @Nullable
  public static TypeScriptRelatedPackagesStorage getStorage(@NotNull Project project) {
    // May be null, so callers check before use.
    return project.getService(TypeScriptRelatedPackagesStorage.class);
  }

  /** The short names of the packages installed with the package (none where nothing was recorded). */
  @NotNull
  public Collection<String> getRelatedPackageNames(@NotNull VirtualFile typesDirectory, @NotNull String packageName) {
    List<String> names = myRelatedPackages.get(key(typesDirectory, packageName));
    // An unknown package gives an empty list, never null.
    return names == null ? Collections.emptyList() : names;
  }

  public void writeData(@NotNull VirtualFile typesDirectory, @NotNull String packageName, @NotNull Collection<String> relatedPackages) {
    // Stored as an unmodifiable copy, so later changes to the caller's collection do not show. A
    // second write for the same key replaces the first, and List.copyOf throws on null elements.
    myRelatedPackages.put(key(typesDirectory, packageName), List.copyOf(relatedPackages));
  }

  private static String key(@NotNull VirtualFile typesDirectory, @NotNull String packageName) {
    return typesDirectory.getPath() + "/" + packageName;
  }
}
